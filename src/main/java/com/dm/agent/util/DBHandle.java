/*
 * Pairs one Connection with one reusable Statement; setConnection must come first, since the
 * execute methods recreate only the Statement.
 */
package com.dm.agent.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Title:数据库句柄包装类 <br>
 */

public class DBHandle
{

	/** Connection对象 */
	private Connection connection = null;

	/** Statement对象 */
	private Statement statement = null;


	public void setConnection(Connection conn) throws SQLException
	{
		connection = conn;
		statement = conn.createStatement();
	}

	public Connection getConnection()
	{
		return connection;
	}

	public Statement getStatement(){
		return statement;
	}

	public ResultSet executeQuery(String sql) throws SQLException
	{
		if (statement == null)
		{
			statement = connection.createStatement();
		}
		// Because the Statement is shared, under JDBC rules running another query closes the
		// ResultSet returned here.
		return statement.executeQuery(sql);
	}

	public int executeUpdate(String sql) throws SQLException
	{
		if (statement == null)
		{
			statement = connection.createStatement();
		}
		return statement.executeUpdate(sql);
	}

	/**
	 * Closes only the Statement and leaves the Connection open; a later execute creates a fresh
	 * Statement on it.
	 */
	public void close() throws SQLException
	{
		if (statement != null)
		{
			statement.close();
			statement = null;
		}
	}
}
