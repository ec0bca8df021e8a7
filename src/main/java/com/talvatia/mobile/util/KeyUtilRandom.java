/*
 * Builds random strings of digits.
 */
package com.talvatia.mobile.util;

import java.util.Random;

public class KeyUtilRandom
{
	/** 随机串的字符类型 */
	public enum TYPE
	{
		/** 数字 */
		NUMBER
	}

	private static final Random	random	= new Random();

	/** 取length位的随机串 */
	public static String getRandom(int length, TYPE type)
	{
		StringBuilder key = new StringBuilder();
		// Each of the length characters is a digit from 0 to 9. A length of 0 or less gives "",
		// e.g. length 9 gives nine digits.
		for (int i = 0; i < length; i++)
			key.append(random.nextInt(10));
		return key.toString();
	}
}
