/*
 * send writes at least 512 bytes and puts the XOR of header bytes 0 to 37 in byte 38; recv first
 * reads 512 bytes, then reads the rest when the header's length needs more.
 */
package dm.jdbc.driver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in: the native message format shared by the stand-in driver and server.
 * A 39-byte header (stmtid@0, cmd@4, len@6, colnum@10, paranum@12, rownum@14, sqlcode@22,
 * exec@26, curpos@30, crc@38), then len body bytes; shorter messages are padded to 512 bytes.
 * Numbers are little-endian, strings end with a 0 byte.
 */
public class DmWire
{
	public static final int HEAD_SIZE = 39;
	public static final int FIX_LEN = 512;
	public static final int NAMELEN = 129;

	public static final short CMD_LOGIN = 1;
	public static final short CMD_ALARM_RCV_REQUEST = 22;
	public static final short CMD_ALARM_ADD = 23;
	public static final short CMD_ALARM_DELETE = 24;

	public static void send(OutputStream out, short cmd, int sqlcode, byte body[])
		throws IOException
	{
		int len = (body == null) ? 0 : body.length;
		byte msg[] = new byte[Math.max(FIX_LEN, HEAD_SIZE + len)];
		setShort(msg, 4, cmd);
		setInt(msg, 6, len);
		setInt(msg, 22, sqlcode);
		if (len > 0)
			System.arraycopy(body, 0, msg, HEAD_SIZE, len);
		byte crc = msg[0];
		for (int i = 1; i < HEAD_SIZE - 1; i++)
			crc ^= msg[i];
		msg[HEAD_SIZE - 1] = crc;
		synchronized (out)
		{
			out.write(msg);
			out.flush();
		}
	}

	/** Reads one whole message, header and body. */
	public static byte[] recv(InputStream in) throws IOException
	{
		DataInputStream din = new DataInputStream(in);
		byte head[] = new byte[FIX_LEN];
		din.readFully(head);
		int total = HEAD_SIZE + getInt(head, 6);
		if (total <= FIX_LEN)
			return head;
		byte msg[] = new byte[total];
		System.arraycopy(head, 0, msg, 0, FIX_LEN);
		din.readFully(msg, FIX_LEN, total - FIX_LEN);
		return msg;
	}

	public static short getCmd(byte msg[])
	{
		return (short) ((msg[4] & 0xff) | (msg[5] << 8));
	}

	public static int getLen(byte msg[])
	{
		return getInt(msg, 6);
	}

	public static int getSqlcode(byte msg[])
	{
		return getInt(msg, 22);
	}

	public static int getInt(byte buf[], int off)
	{
		return (buf[off] & 0xff) | ((buf[off + 1] & 0xff) << 8)
			| ((buf[off + 2] & 0xff) << 16) | ((buf[off + 3] & 0xff) << 24);
	}

	public static void setInt(byte buf[], int off, int value)
	{
		for (int i = 0; i < 4; i++)
			buf[off + i] = (byte) (value >>> (8 * i));
	}

	public static void setShort(byte buf[], int off, short value)
	{
		buf[off] = (byte) value;
		buf[off + 1] = (byte) (value >>> 8);
	}

	public static String getString(byte buf[], int off)
	{
		int end = off;
		while (end < buf.length && buf[end] != 0)
			end++;
		return new String(buf, off, end - off);
	}

	public static void setString(byte buf[], int off, String s)
	{
		byte bytes[] = s.getBytes();
		System.arraycopy(bytes, 0, buf, off, bytes.length);
		buf[off + bytes.length] = 0;
	}
}
