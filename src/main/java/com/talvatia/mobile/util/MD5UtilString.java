/*
 * A second name for EncryptUtils.md5Encrypt that gives identical output.
 */
package com.talvatia.mobile.util;

public class MD5UtilString
{
	/** 与 EncryptUtils.md5Encrypt 同一个MD5 */
	public static String MD5Encode(String source)
	{
		return EncryptUtils.md5Encrypt(source);
	}
}
