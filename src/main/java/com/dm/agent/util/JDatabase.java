/*
 * Opens JDBC connections to the platform database through one eagerly created singleton. Both
 * getConnection overloads delegate to connect, which loads the DM driver before asking
 * DriverManager, and both turn any failure into a null return.
 */
package com.dm.agent.util;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * 平台数据库操作
 */
public class JDatabase
{
	private static JDatabase instance = new JDatabase();
	
	private JDatabase()
	{
	}

	public static JDatabase getInstance()
	{
		return instance;
	}
	
	/**
	 * 通过本地保存的连接信息重建数据库连接
	 * @return 返回数据库连接信息
	 */
	public Connection getConnection()
	{
		// The no-argument form takes the URL, user and password from the AgentParams singleton.
		String serverUrl = AgentParams.getInstance().getServerUrl();
		String loginUser = AgentParams.getInstance().getLoginUser();
		String loginPwd = AgentParams.getInstance().getLoginPwd();
		Connection conn = null;
		
		try
		{
			conn = connect(serverUrl, loginUser, loginPwd);
		}
		catch(Exception es)
		{
			Tools.printException(es);
		}
		return conn;
	}
	
	/**
	 * 通过传入的连接信息建立数据库连接
	 * @param serverUrl 数据库连接URL
	 * @param loginUser 数据库用户名
	 * @param loginPwd 数据库密码
	 * @return 返回数据库连接
	 */
	public Connection getConnection(String serverUrl, String loginUser, String loginPwd)
	{
		Connection conn = null;
		
		try
		{
			conn = connect(serverUrl, loginUser, loginPwd);
		}
		catch(Exception es)
		{
			Tools.printException(es);
		}
		
		return conn;
	}
	
	private Connection connect(String serverUrl, String loginUser, String loginPwd) throws 
		Exception
	{
		// The driver is loaded on every call, and a load failure reaches the callers' catch
		// without being wrapped.
		DriverLoader.loadDriver(Constant.DM4JDBC_PATH, Constant.DM4JDBC_DRIVER);
		Connection conn = null;
		
		try
		{
			conn = DriverManager.getConnection(serverUrl, loginUser, loginPwd);
		}
		catch (Exception e)
		{
			// The original message goes to Tools.println, and so into the log file, before it is
			// wrapped with a connection-failure prefix.
			Tools.println(e.getMessage());
			throw new Exception("连接数据库失败：" + e.getMessage());
		}
		return conn;
	}
}
