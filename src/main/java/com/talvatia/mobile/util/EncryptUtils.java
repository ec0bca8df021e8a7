/*
 * Computes MD5 as lowercase hex.
 */
package com.talvatia.mobile.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtils
{
	/** MD5，32位小写十六进制 */
	public static String md5Encrypt(String source)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
			// The sign-magnitude constructor keeps the digest positive, and %032x pads leading
			// zeros; a digest starting with byte 0x0f still yields 32 characters beginning "0f".
			return String.format("%032x", new BigInteger(1, digest));
		}
		catch (NoSuchAlgorithmException e)
		{
			// Every Java platform is required to provide MD5, so this only rethrows the checked
			// exception as an unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
