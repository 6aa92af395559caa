package dm.standin;

import dm.jdbc.driver.DmWire;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.h2.api.DatabaseEventListener;
import org.h2.tools.Server;

/**
 * Stand-in for the database server: an H2 in-memory database SYSTEM (user SYSDBA/SYSDBA) built
 * from the schema script, served over H2's TCP server on port+1, and the native protocol on port
 * (login, alarm registration, and the push of each execution error to the sessions watching it).
 * Usage: DmServer port schema.sql [backup folder]. Loopback only.
 */
public class DmServer implements DatabaseEventListener
{
	static final String DB_URL = "jdbc:h2:mem:SYSTEM";
	/** Kept open so that the in-memory database lives as long as the server. */
	static Connection admin;
	static File backupDir;
	/** Native sessions that asked to receive alarms. */
	static Vector receivers = new Vector();

	public static void main(String args[]) throws Exception
	{
		int port = Integer.parseInt(args[0]);
		backupDir = new File(args.length > 2 ? args[2] : "backup");
		admin = DriverManager.getConnection(DB_URL + ";DB_CLOSE_DELAY=-1;DATABASE_EVENT_LISTENER='"
			+ DmServer.class.getName() + "'", "SYSDBA", "SYSDBA");
		Statement st = admin.createStatement();
		st.execute("RUNSCRIPT FROM '" + args[1] + "'");
		DmFunctions.register(st);
		st.close();
		Server.createTcpServer("-tcpPort", String.valueOf(port + 1)).start();

		final ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread("native " + port)
		{
			public void run()
			{
				while (true)
				{
					try
					{
						new Session(serverSocket.accept()).start();
					}
					catch (Exception e)
					{
						return;
					}
				}
			}
		}.start();
		System.out.println("stand-in database server: native port " + port + ", H2 TCP port " + (port + 1));
	}

	/** H2 calls this for every statement that fails while executing. */
	public void exceptionThrown(SQLException e, String sql)
	{
		int code = -e.getErrorCode();
		for (int i = 0; i < receivers.size(); i++)
			((Session) receivers.elementAt(i)).push(code);
	}

	static class Session extends Thread
	{
		Socket socket;
		OutputStream out;
		boolean loggedIn = false;
		Vector codes = new Vector();

		Session(Socket socket)
		{
			this.socket = socket;
		}

		public void run()
		{
			try
			{
				InputStream in = socket.getInputStream();
				out = socket.getOutputStream();
				while (true)
				{
					byte msg[] = DmWire.recv(in);
					short cmd = DmWire.getCmd(msg);
					if (cmd == DmWire.CMD_LOGIN)
						login(msg);
					else if (!loggedIn)
						continue;
					else if (cmd == DmWire.CMD_ALARM_RCV_REQUEST)
						receivers.addElement(this);
					else if (cmd == DmWire.CMD_ALARM_ADD)
					{
						for (int i = 0; i < DmWire.getLen(msg) / 4; i++)
							codes.addElement(Integer.valueOf(DmWire.getInt(msg, DmWire.HEAD_SIZE + 4 * i)));
					}
					else if (cmd == DmWire.CMD_ALARM_DELETE)
						codes.removeElement(Integer.valueOf(DmWire.getInt(msg, DmWire.HEAD_SIZE)));
				}
			}
			catch (Exception e)
			{
				receivers.removeElement(this);
				try
				{
					socket.close();
				}
				catch (Exception ex)
				{
				}
			}
		}

		/** Answers sqlcode 0 and the database name when user and password open a session. */
		private void login(byte msg[]) throws Exception
		{
			String user = DmWire.getString(msg, DmWire.HEAD_SIZE);
			String password = DmWire.getString(msg, DmWire.HEAD_SIZE + DmWire.NAMELEN);
			int sqlcode = 0;
			try
			{
				DriverManager.getConnection(DB_URL, user, password).close();
			}
			catch (SQLException e)
			{
				sqlcode = -e.getErrorCode();
			}
			loggedIn = (sqlcode == 0);
			byte body[] = new byte[4 + DmWire.NAMELEN];
			DmWire.setString(body, 4, "SYSTEM");
			DmWire.send(out, DmWire.CMD_LOGIN, sqlcode, body);
		}

		void push(int code)
		{
			if (!codes.contains(Integer.valueOf(code)))
				return;
			try
			{
				DmWire.send(out, DmWire.CMD_ALARM_RCV_REQUEST, code, null);
			}
			catch (Exception e)
			{
				receivers.removeElement(this);
			}
		}
	}
}
