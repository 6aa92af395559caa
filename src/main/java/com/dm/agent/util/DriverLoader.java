package com.dm.agent.util;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * JDBC Driver Loader<br>
 * 从指定路径下的程序包中动态装载JDBC驱动程序。<br>
 *
 */

public class DriverLoader
{
	private static HashMap loadedDrivers = null;
	private static Driver driver = null;
	private static Integer loadedMarker = null;
	private static File[] driverJars = null;

	/**
	 * 禁止直接new DriverLoader，只能通过<code>{@link #loadDriver}</code>进行装载操作<br>
	 */
	protected DriverLoader()
	{
	}

	/**
	 * 将指定文件路径filePath中的JDBC驱动程序driverName所在的程序包装载到JVM中。<br>
	 *
	 * @param filePath JDBC驱动程序程序包放置的路径
	 * @param driverName JDBC驱动程序类名
	 * @throws Exception 找不到JDBC驱动程序包或者装载失败，抛出异常
	 */
	public static void loadDriver(String filePath, String driverName) throws
		Exception
	{
		// A driver class name is loaded at most once while it stays in loadedDrivers.
		if ( (loadedDrivers != null) &&
			(loadedDrivers.containsKey(driverName)))
		{ // The driver has already been loaded!
			return;
		}

		// The file list is cached from the first call's filePath, and later calls reuse it
		// whatever path they pass. listFiles returns null when the path is not a readable
		// directory.
		if (driverJars == null)
		{
			driverJars = new File(filePath).listFiles();
		}
		if (driverJars == null)
		{
			throw new Exception("找不到所需的驱动程序包");
		} //end if

		int jarCount = driverJars.length;

		if (jarCount < 1)
		{
			throw new Exception("找不到所需的驱动程序包");
		} //end if

		URL[] urls = new URL[jarCount];
		// A new map per load attempt, so names recorded by earlier calls are forgotten.
		loadedDrivers = new HashMap(jarCount);

		try
		{
			for (int i = 0; i < jarCount; i++)
			{
				// Every entry in the directory, jar or not, goes on the class path.
				urls[i] = driverJars[i].toURL();
			} //end for

			URLClassLoader classloader = new URLClassLoader(urls);
			driver = (Driver) classloader.loadClass(driverName).newInstance();

			if (driver != null)
			{
				// The DriverManager requires that the driver
				// be a wrapper around a nested Driver
				// otherwise a SQLException will be thrown
				// when trying to get the driver
				DriverManager.registerDriver(new DriverAdapter(driver));

				// Add this driver class to the
				// list of loaded drivers
				if (loadedMarker == null)
				{
					// The value is a shared marker; only key presence matters.
					loadedMarker = new Integer(1);
				}
				loadedDrivers.put(driverName, loadedMarker);
			} //end if
		}
		catch (Exception e)
		{
			// The cause is dropped; the message names only the driver class.
			throw new Exception("装载JDBC驱动程序\"" + driverName + "\"失败");
		}

	}

	/**
	 * A wrapper/adapter class for JDBC Driver instances.
	 * The DriverManager can only return JDBC Driver objects
	 * that will be supported by the implementing jdbc driver.
	 * As all of our Drivers are loaded into the same DriverManager
	 * and our drivers come from different jars each a different
	 * classloader, the DriverManager refuses to give back a driver
	 * that is not in our specific classloader.
	 */

	private static class DriverAdapter implements Driver
	{
		/**
		 * Every method delegates unchanged to the wrapped driver. getParentLogger is part of the
		 * Driver interface, so it must stay.
		 */
		private Driver driver;

		DriverAdapter(Driver aDriver)
		{
			driver = aDriver;
		}

		public boolean acceptsURL(String url) throws SQLException
		{
			return driver.acceptsURL(url);
		}

		public Connection connect(String url, Properties properties)
			throws SQLException
		{
			return driver.connect(url, properties);
		}

		public int getMajorVersion()
		{
			return driver.getMajorVersion();
		}

		public int getMinorVersion()
		{
			return driver.getMinorVersion();
		}

		public DriverPropertyInfo[] getPropertyInfo(String url,
			Properties
			properties)
			throws SQLException
		{
			return driver.getPropertyInfo(url, properties);
		}

		public boolean jdbcCompliant()
		{
			return driver.jdbcCompliant();
		}

		public Logger getParentLogger() throws SQLFeatureNotSupportedException
		{
			return driver.getParentLogger();
		}
	}

}
