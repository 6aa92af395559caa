/*
 * Registers one instance with DriverManager when the class loads; connect splits host and port at
 * the last colon after the prefix.
 */
package dm.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the database's JDBC driver: jdbc:dm://host:port opens the stand-in server's H2
 * database on host:(port+1) as a DmdbConnection.
 */
public class DmDriver implements Driver
{
	static final String URL_PREFIX = "jdbc:dm://";

	static
	{
		try
		{
			DriverManager.registerDriver(new DmDriver());
		}
		catch (SQLException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith("jdbc:dm:");
	}

	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url))
			return null;
		String address = url.substring(URL_PREFIX.length());
		int idx = address.lastIndexOf(':');
		String host = address.substring(0, idx);
		int port = Integer.parseInt(address.substring(idx + 1));
		return new DmdbConnection(host, port, info.getProperty("user"), info.getProperty("password"));
	}

	public int getMajorVersion()
	{
		return 1;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
