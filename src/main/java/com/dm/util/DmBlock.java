/*
 * Holds a byte array by reference without copying it; a null array has length 0, and clear zeroes
 * the bytes in place.
 */
package com.dm.util;

/**
 * 字节数据块，消息的数据放在data中
 */
public class DmBlock
{
	protected byte data[];

	public DmBlock(byte buf[])
	{
		data = buf;
	}

	public int getLength()
	{
		return (data == null) ? 0 : data.length;
	}

	public void setData(byte buf[])
	{
		data = buf;
	}

	public byte[] getData()
	{
		return data;
	}

	/** 清零 */
	public void clear()
	{
		if (data != null)
			java.util.Arrays.fill(data, (byte) 0);
	}
}
