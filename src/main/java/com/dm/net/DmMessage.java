/*
 * Message buffer that reads and writes the protocol header fields at the fixed DmCsi offsets
 * directly in the inherited data array. It also carries the login body layout and computes the
 * one-byte header checksum. DmSession sets the CRC with calcCRC() before sending and checks it
 * against getCrc() after receiving. Any field change made after calcCRC() is not covered by the
 * sent checksum.
 */
package com.dm.net;

import com.dm.util.DmBlock;
import com.dm.util.DmBuffer;

public class DmMessage extends DmBlock implements DmPacket, DmCsi
{

	/*login  message*/
	public static final int NAMELEN = 128+1;
	public static final int MSG_LOGIN_USERNAME		= 0;
	/**
	 * The password starts at body offset 129; the login body is 129 + 129 + 4 = 262 bytes, ending
	 * with a 4-byte integer.
	 */
	public static final int MSG_LOGIN_PASSWORD     = (MSG_LOGIN_USERNAME + NAMELEN);
	public static final int MSG_LOGIN_SIZE			= (MSG_LOGIN_PASSWORD + NAMELEN + ULINT_SIZE);
	/**
	 * Offset of the database name in the login reply body, not in the request.
	 */
	public static final int MSG_LOGIN_DBNAME       = ULINT_SIZE;

	public DmMessage()
	{
		// Starts with the 512-byte minimum wire size.
		super(new byte[DM4_FIX_MSG_LEN]);
		initMsg();
	}
	
	public DmMessage(byte buf[])
	{
		super(buf);
		initMsg();
	}

	public DmMessage(DmPacket pkt)
	{
		super(pkt.getData());
		initMsg();
	}

	public void initMsg()
	{

	}

	public int getHeadLength()
	{
		return (MSG_HEAD_SIZE);
	}

	public int getLength()
	{
		return super.getLength();
	}

	public void setData(byte buf[])
	{
		super.setData(buf);
	}

	public byte[] getData()
	{
		return super.getData();
	}

	/**
	 * XORs header bytes 0 through 37, which covers every field before the CRC byte but not the CRC
	 * itself. For example, if only byte 4 is 1 and byte 6 is 3, the result is 1 ^ 3 = 2.
	 */
	public byte calcCRC()
	{
		int pos = 0;
		byte crc = data[pos++];

		for (; pos < MSG_HEAD_CRC; pos++)
		{
			crc ^= data[pos];
		}

		return crc;
	}
	
	////////////////////////////////////////////////////////////////////////////
	
	public int getStmtid()
	{
		return DmBuffer.getInt(data, MSG_HEAD_STMTID);
	}

	public void setStmtid(int stmtid)
	{
		DmBuffer.setInt(data, MSG_HEAD_STMTID, stmtid);
	}

	public short getCmd()
	{
		return DmBuffer.getShort(data, MSG_HEAD_CMD);
	}

	public void setCmd(short cmd)
	{
		DmBuffer.setShort(data, MSG_HEAD_CMD, cmd);
	}

	public int getLen()
	{
		int len = DmBuffer.getInt(data, MSG_HEAD_LEN);
		return len;
	}

	public void setLen(int len)
	{
		DmBuffer.setInt(data, MSG_HEAD_LEN, len);
	}

	public short getColnum()
	{
		return DmBuffer.getShort(data, MSG_HEAD_COLNUM);
	}

	public void setColnum(short colnum)
	{
		DmBuffer.setShort(data, MSG_HEAD_COLNUM, colnum);
	}

	public short getParanum()
	{
		return DmBuffer.getShort(data, MSG_HEAD_PARANUM);
	}

	public void setParanum(short paranum)
	{
		DmBuffer.setShort(data, MSG_HEAD_PARANUM, paranum);
	}

	public long getRownum()
	{
		return DmBuffer.getLong(data, MSG_HEAD_ROWNUM);
	}

	public void setRownum(long rownum)
	{
		DmBuffer.setLong(data, MSG_HEAD_ROWNUM, rownum);
	}

	public int getSQLCODE()
	{
		return DmBuffer.getInt(data, MSG_HEAD_SQLCODE);
	}

	public void setSQLCODE(int SQLCODE)
	{
		DmBuffer.setInt(data, MSG_HEAD_SQLCODE, SQLCODE);
	}

	public boolean isExecdirect()
	{
		int n = DmBuffer.getInt(data, MSG_HEAD_EXEC);
		return (n==0);
	}
	
	public void setExecdirect(boolean execdirect)
	{
		// Direct execution is encoded as 0; anything else is written as 0x1111, and the reader
		// treats any non-zero value as false.
		int n = execdirect ? 0 : 0x1111; 
		DmBuffer.setInt(data, MSG_HEAD_EXEC, n);
	}
	
	public long getCurpos()
	{
		return DmBuffer.getLong(data, MSG_HEAD_CURPOS);
	}

	public void setCurpos(long curpos)
	{
		DmBuffer.setLong(data, MSG_HEAD_CURPOS, curpos);
	}

	public byte getCrc()
	{
		return DmBuffer.getByte(data, MSG_HEAD_CRC);
	}

	public void setCrc(byte crc)
	{
		DmBuffer.setByte(data, MSG_HEAD_CRC, crc);
	}
}
