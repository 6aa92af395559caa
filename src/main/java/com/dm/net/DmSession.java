/*
 * Runs the message exchange over one DmConnection. Messages are framed as a 39-byte header plus
 * LEN body bytes, with at least 512 bytes sent or read per message. The connection must be set
 * through connect() before send, recv or login; disconnect and logout close it. The dbname field
 * is filled only by a successful login reply and cleared by logout.
 */
package com.dm.net;

import com.dm.util.DmBuffer;
import com.dm.util.DmUtil;

public class DmSession
{
	private DmConnection connection;
	private String user;
	private String password;
	private int value;
	private String dbname;	
	
	public void connect(DmConnection conn)
		throws DmNetException
	{	
		// close the previously held connection before switching
		if (connection != null)
		{
			connection.close();
		}
		// The field is assigned before open(), so if open() throws, the session still holds the
		// unopened connection.
		connection = conn;
		conn.open();
	}

	public void disconnect()
	{
		connection.close();
	}

	/**
	 * Returns the number of bytes written: header plus body, raised to 512 when shorter. For
	 * example, a body of 100 gives 139, which is padded to 512.
	 */
	public int send(DmMessage msg)
		throws DmNetException
	{
		int fixlen = DmCsi.DM4_FIX_MSG_LEN;
		byte data[] = null;

		data = msg.getData();
		if (data == null)
		{
			throw new DmNetException("message without data");
		}

		// The CRC is computed after all header fields are set, so the header must be complete
		// before send is called.
		msg.setCrc(msg.calcCRC());
		int len = msg.getLen();
		if (len < 0)
		{
			throw new DmNetException("message invalid length : " + len);
		}
	
		int headlen = msg.getHeadLength();
		len += headlen;
		int buflen = data.length;

		if (len > buflen)
		{
			throw new DmNetException("message has not enough data : " + len);
		}
		if (len < fixlen)
		{
			// Padding goes into a fresh zero-filled copy; the message's own buffer keeps its size.
			byte old[] = data;
			data = new byte[fixlen];
			System.arraycopy(old, 0, data, 0, len);
			len = fixlen;
		}

		writeBytes(data, 0, len);
				
		return len;		
	}

	/**
	 * Reads the fixed 512 bytes first, verifies the CRC, then reads whatever the header length
	 * says lies beyond 512. It returns header plus body length, which can be less than the 512
	 * bytes actually consumed.
	 */
	public int recv(DmMessage msg)
		throws DmNetException
	{
		int fixlen = DmCsi.DM4_FIX_MSG_LEN;
		int headlen = msg.getHeadLength();
		byte data[] = null;

		data = msg.getData();
		int buflen;
		if (data == null)
		{
			buflen = 0;
		}
		else
		{
			buflen = data.length;
		}
		// A null or short buffer is replaced so the fixed read always fits.
		if (buflen < fixlen)
		{
			data = new byte[fixlen];
			msg.setData(data);
			buflen = fixlen;
		}

		readBytes(data, 0, fixlen);

		if (msg.getCrc() != msg.calcCRC())
		{
			// A CRC mismatch closes the connection, because the rest of the stream can no longer
			// be framed.
			disconnect();
			throw new DmNetException("message crc error : " 
				+ msg.getCrc() + "," + msg.calcCRC());
		}
		
		int len = msg.getLen();
		if (len < 0)
		{
			throw new DmNetException("message invalid length : " + len);
		}

		len += headlen;

		// Example: LEN 1000 gives 1039 bytes, which does not fit a 512-byte buffer, so the buffer
		// grows. With a 2048-byte buffer instead, the else branch reads the remaining 527 bytes at
		// offset 512.
		if (len > buflen)
		{
			data = readGrowing(data, fixlen, len);
			msg.setData(data);
			buflen = len;
		}
		else if (len > fixlen)
		{
			readBytes(data, fixlen, len - fixlen);
		}
		
		return len;
	}

	/**
	 * Reads from off to len and grows the array whenever it is full. Each growth doubles the size
	 * but never goes past len, so no read crosses the message end. Example: 512 becomes min(1039,
	 * 1024) = 1024, then min(1039, 2048) = 1039.
	 */
	private byte[] readGrowing(byte buf[], int off, int len)
		throws DmNetException
	{
		byte data[] = buf;
		int total = off;
		while (total < len)
		{
			if (total == data.length)
			{
				int size = (int) Math.min((long) len, Math.max((long) data.length * 2, (long) total + 1));
				byte grown[] = new byte[size];
				System.arraycopy(data, 0, grown, 0, total);
				data = grown;
			}
			int recv_len = connection.read(data, total, data.length - total);
			// A negative read means the stream ended before the message did.
			if (recv_len < 0)
			{
				throw new DmNetException("cannot recv enough bytes : " + len);
			}
			total += recv_len;
		}
		return data;
	}

	public boolean login(String user, String pwd)
	{
		// The body holds the user at offset 39, the password at 168 and the integer 4 at 297. Its
		// length of 262 makes a 301-byte message, which send pads to 512.
		DmMessage msg = new DmMessage(new byte[1024]);
		int off = 0;
		msg.setCmd(DmMessage.CMD_LOGIN);
		msg.setLen(DmMessage.MSG_LOGIN_SIZE);
		DmBuffer.setString(msg.getData(), DmMessage.MSG_HEAD_SIZE + off, user);
		off += DmMessage.NAMELEN;		
		DmBuffer.setString(msg.getData(), DmMessage.MSG_HEAD_SIZE + off, pwd);
		off += DmMessage.NAMELEN;
		DmBuffer.setInt(msg.getData(), DmMessage.MSG_HEAD_SIZE + off, 4);
		try
		{
			send(msg);
			recv(msg);
			DmUtil.debug("recv login ok");
			off = DmMessage.MSG_LOGIN_DBNAME;
			// The buffer is fetched again because recv may have replaced it with a larger one.
			dbname = DmBuffer.getString(msg.getData(), DmMessage.MSG_HEAD_SIZE + off);
		}
		catch (Exception ex)
		{
			DmUtil.debug(ex);
			return false;
		}
		return (msg.getSQLCODE() == 0);
	}

	public boolean logout()
	{
		disconnect();		
		dbname = null;
		return true;
	}

	/**
	 * Loops because a single read may return fewer bytes than asked; returns only once exactly len
	 * bytes are in place.
	 */
	private void readBytes(byte buf[], int off, int len)
		throws DmNetException
	{
		int recv_len = 0;
		int total_len = 0;
		while (total_len < len)
		{
			recv_len = connection.read(buf, off + total_len, len - total_len);
			if ( recv_len < 0)
			{
				throw new DmNetException("cannot recv enough bytes : " + len);
			}
			total_len += recv_len;
		}
	}

	private void writeBytes(byte buf[], int off, int len)
		throws DmNetException
	{
		connection.write(buf, off, len);
	}

	public String getDbname()
	{
		return dbname;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
