package dm.jdbc.driver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.Socket;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import org.h2.jdbc.JdbcConnection;

/**
 * Stand-in for the driver's connection: an H2 connection to the stand-in server, plus the
 * statement splitter and the alarm calls of the native protocol that the agent uses.
 */
public class DmdbConnection extends JdbcConnection
{
	private String host;
	private int port;
	private String user;
	private String password;
	private Vector sqls = new Vector();
	private Socket alarmSocket;
	private InputStream alarmIn;
	private OutputStream alarmOut;

	public DmdbConnection(String host, int port, String user, String password) throws SQLException
	{
		super("jdbc:h2:tcp://" + host + ":" + (port + 1) + "/mem:SYSTEM", new Properties(), user, password, true);
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	/** Splits the text into its statements at each ';' outside quotes; blank ones are dropped. */
	public void parse_it(Reader reader) throws SQLException
	{
		sqls.removeAllElements();
		StringBuffer sql = new StringBuffer();
		char quote = 0;
		try
		{
			for (int c = reader.read(); c >= 0; c = reader.read())
			{
				if (quote == 0 && c == ';')
				{
					addSql(sql);
					sql = new StringBuffer();
					continue;
				}
				if (quote == 0 && (c == '\'' || c == '"'))
					quote = (char) c;
				else if (c == quote)
					quote = 0;
				sql.append((char) c);
			}
		}
		catch (IOException e)
		{
			throw new SQLException(e.getMessage());
		}
		addSql(sql);
	}

	private void addSql(StringBuffer sql)
	{
		String text = sql.toString().trim();
		if (text.length() > 0)
			sqls.addElement(text);
	}

	public int getSqlNum()
	{
		return sqls.size();
	}

	public String getSql(int i)
	{
		return (String) sqls.elementAt(i);
	}

	/** Logs in on the server's native port and asks to receive its alarms on that socket. */
	public void alarmRecvRequest() throws SQLException
	{
		try
		{
			alarmSocket = new Socket(host, port);
			alarmIn = alarmSocket.getInputStream();
			alarmOut = alarmSocket.getOutputStream();
			byte body[] = new byte[2 * DmWire.NAMELEN + 4];
			DmWire.setString(body, 0, user);
			DmWire.setString(body, DmWire.NAMELEN, password);
			DmWire.setInt(body, 2 * DmWire.NAMELEN, 4);
			DmWire.send(alarmOut, DmWire.CMD_LOGIN, 0, body);
			int sqlcode = DmWire.getSqlcode(DmWire.recv(alarmIn));
			if (sqlcode != 0)
				throw new SQLException("login failed: " + sqlcode, null, sqlcode);
			DmWire.send(alarmOut, DmWire.CMD_ALARM_RCV_REQUEST, 0, null);
		}
		catch (IOException e)
		{
			throw new SQLException(e.getMessage());
		}
	}

	public void addAlarm(int codes[]) throws SQLException
	{
		byte body[] = new byte[codes.length * 4];
		for (int i = 0; i < codes.length; i++)
			DmWire.setInt(body, i * 4, codes[i]);
		sendAlarm(DmWire.CMD_ALARM_ADD, body);
	}

	public void deleteAlarm(int code) throws SQLException
	{
		byte body[] = new byte[4];
		DmWire.setInt(body, 0, code);
		sendAlarm(DmWire.CMD_ALARM_DELETE, body);
	}

	private void sendAlarm(short cmd, byte body[]) throws SQLException
	{
		try
		{
			DmWire.send(alarmOut, cmd, 0, body);
		}
		catch (IOException e)
		{
			throw new SQLException(e.getMessage());
		}
	}

	/** Blocks for the next message the server pushes and returns its sqlcode. */
	public int receiveAlarm() throws SQLException
	{
		try
		{
			return DmWire.getSqlcode(DmWire.recv(alarmIn));
		}
		catch (IOException e)
		{
			throw new SQLException(e.getMessage());
		}
	}

	public void closeForAgent() throws SQLException
	{
		try
		{
			if (alarmSocket != null)
				alarmSocket.close();
		}
		catch (IOException e)
		{
		}
		close();
	}
}
