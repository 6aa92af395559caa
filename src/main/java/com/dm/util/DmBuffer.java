/*
 * Static readers and writers for values at an offset in a byte array, stored low byte first, plus
 * zero-terminated strings. Each numeric method goes through the two sized helpers. No method
 * checks bounds beyond Java's own array checks, so a short buffer throws
 * ArrayIndexOutOfBoundsException.
 */
package com.dm.util;

/**
 * 字节数组的读写，数值为低字节在前，字符串以0结尾
 */
public class DmBuffer
{
	public static byte getByte(byte buf[], int off)
	{
		return buf[off];
	}

	public static void setByte(byte buf[], int off, byte value)
	{
		buf[off] = value;
	}

	public static short getShort(byte buf[], int off)
	{
		return (short) getLong(buf, off, 2);
	}

	public static void setShort(byte buf[], int off, short value)
	{
		setLong(buf, off, value, 2);
	}

	public static int getInt(byte buf[], int off)
	{
		return (int) getLong(buf, off, 4);
	}

	public static void setInt(byte buf[], int off, int value)
	{
		setLong(buf, off, value, 4);
	}

	public static long getLong(byte buf[], int off)
	{
		return getLong(buf, off, 8);
	}

	public static void setLong(byte buf[], int off, long value)
	{
		setLong(buf, off, value, 8);
	}

	/**
	 * Builds the value from the highest byte down, so bytes 0x34, 0x12 at off read as 0x1234. The
	 * narrow getters cast the result, so 0xff, 0xff read through getShort gives -1.
	 */
	private static long getLong(byte buf[], int off, int size)
	{
		long value = 0;
		for (int i = size - 1; i >= 0; i--)
			value = (value << 8) | (buf[off + i] & 0xff);
		return value;
	}

	private static void setLong(byte buf[], int off, long value, int size)
	{
		for (int i = 0; i < size; i++)
			buf[off + i] = (byte) (value >>> (8 * i));
	}

	public static String getString(byte buf[], int off)
	{
		int end = off;
		while (end < buf.length && buf[end] != 0)
			end++;
		return new String(buf, off, end - off);
	}

	/**
	 * Needs bytes.length + 1 free bytes from off, because of the terminating 0. Text is encoded
	 * with the platform default charset, the same charset getString decodes with.
	 */
	public static void setString(byte buf[], int off, String value)
	{
		byte bytes[] = value.getBytes();
		System.arraycopy(bytes, 0, buf, off, bytes.length);
		buf[off + bytes.length] = 0;
	}
}
