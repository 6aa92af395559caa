/*
 * Moves the agent's settings between the caller's Properties and Constant.CONFIG_FILE.
 * readFromFile copies eight fixed keys in and decrypts email_password with DmUtil, while
 * writeIntoFile writes the same keys out and encrypts that password. Both report success as a
 * boolean and print failures only in debug mode.
 */
package com.dm.agent.util;

import com.dm.util.DmUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 对Property类型文件的读写操作
 */
public class PropertyFile
{
	public static boolean readFromFile(Properties props)
	{
		try
		{
			// Loading into a separate Properties keeps any keys other than these eight out of the
			// caller's object.
			Properties property = new Properties();
			FileInputStream in = new FileInputStream(Constant.CONFIG_FILE);
			property.load(in);
			in.close();
			
			// setProperty rejects a null value, so a key absent from the file throws and the
			// method returns false, leaving the keys copied before it already set in props.
			props.setProperty("dm_server", property.getProperty("dm_server"));
			props.setProperty("dm_port", property.getProperty("dm_port"));
			props.setProperty("agent_port", property.getProperty("agent_port"));
			props.setProperty("email_smtp", property.getProperty("email_smtp"));
			props.setProperty("email_address", property.getProperty("email_address"));
			props.setProperty("email_showname", property.getProperty("email_showname"));
			props.setProperty("email_username", property.getProperty("email_username"));
			props.setProperty("email_password", DmUtil.decryptPassword(property.getProperty("email_password")));
			
			return true;
		}
		catch (Exception es)
		{
			if (Constant.DEBUG)
				es.printStackTrace();
			
			return false;
		}
	}
	
	public static boolean writeIntoFile(Properties property)
	{
		try
		{
			Properties props = new Properties();
			
			props.setProperty("dm_server", property.getProperty("dm_server"));
			props.setProperty("dm_port", property.getProperty("dm_port"));
			props.setProperty("agent_port", property.getProperty("agent_port"));
			props.setProperty("email_smtp", property.getProperty("email_smtp"));
			props.setProperty("email_address", property.getProperty("email_address"));
			props.setProperty("email_showname", property.getProperty("email_showname"));
			props.setProperty("email_username", property.getProperty("email_username"));
			props.setProperty("email_password", DmUtil.encryptPassword(property.getProperty("email_password")));
		
			// The file is opened only once every key is there, so a missing key leaves it as it was.
			FileOutputStream out = new FileOutputStream(Constant.CONFIG_FILE);
			// store writes the header comment and a timestamp line above the keys, and replaces
			// any other keys the file held.
			props.store(out, "JAgent parameters");
			out.close();
			return true;
		}
		catch (Exception es)
		{
			if (Constant.DEBUG)
				es.printStackTrace();
			
			return false;
		}
	}
}
