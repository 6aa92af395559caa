/*
 * Holds a debug switch and reversible password encryption. debug prints only while DEBUG is true,
 * and prints a stack trace for throwables. encryptPassword encodes the password as UTF-8, encrypts
 * it with PBEWithMD5AndDES under a fixed key and salt with 100 iterations, then Base64-encodes the
 * result. decryptPassword undoes these steps in reverse order, so it accepts only text made with
 * this same key and salt.
 */
package com.dm.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class DmUtil
{
	/** 为true时才输出调试信息 */
	public static boolean DEBUG = false;

	private static final char KEY[] = "JAgent".toCharArray();
	private static final byte SALT[] = { 0x4a, 0x41, 0x67, 0x65, 0x6e, 0x74, 0x30, 0x31 };

	public static void debug(Object info)
	{
		if (!DEBUG)
			return;
		if (info instanceof Throwable)
			((Throwable) info).printStackTrace();
		else
			System.out.println(info);
	}

	/** 加密口令，结果为可打印的文本 */
	public static String encryptPassword(String password) throws Exception
	{
		byte code[] = cipher(Cipher.ENCRYPT_MODE).doFinal(password.getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(code);
	}

	/** 解密encryptPassword得到的文本 */
	public static String decryptPassword(String text) throws Exception
	{
		byte code[] = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text));
		return new String(code, "UTF-8");
	}

	/**
	 * A new Cipher is built on each call, so no cipher state is shared between calls or threads.
	 */
	private static Cipher cipher(int mode) throws Exception
	{
		Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
		cipher.init(mode, SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(KEY)),
			new PBEParameterSpec(SALT, 100));
		return cipher;
	}
}
