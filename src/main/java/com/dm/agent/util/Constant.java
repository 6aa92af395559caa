/*
 * Shared constants: the agent's working directory and the files derived from it, one shared
 * CodeFile, the JDBC driver location and class, command codes, timeouts and job keywords, plus the
 * mutable DEBUG and RELEASE switches.
 */
package com.dm.agent.util;

import com.dm.agent.serv.JAgentConsole;

import java.io.File;

/**Class Constant<br>
 * define some commonly used Constant.
**/
public class Constant {

	public static final String AGENT_DIRECTORY = "out/JAgent/agent";
	public static final String USER_DIR= JAgentUtil.getAgentWorkDirectory(JAgentConsole.class);

	private static String workDirectory = USER_DIR;
	public static final String CONFIG_FILE = new StringBuffer(Constant.USER_DIR).append(File.separator).append("Connect.cfg").toString();
	public static final CodeFile codeFile = new CodeFile();

	/**
	 * Static fields initialize in textual order, so workDirectory must stay above this line, or
	 * the path would be built from null. DBConnectionManager passes this directory to
	 * DriverLoader.loadDriver.
	 */
	public static final String DM4JDBC_PATH = new StringBuffer(Constant.workDirectory).append(File.separator).toString();
	public static final String DM4JDBC_DRIVER = "dm.jdbc.driver.DmDriver";
	
	
	
	//以下是对与服务器端通信所定义的命令字
	//报警相关
	public static final short CMD_ALARM_RCV_REQUEST = 22;
	public static final short CMD_ALARM_ADD =   23;
	public static final short CMD_ALARM_DELETE = 24;

	public static final int EXIT_AGENT = 90; 
	public static final int CHECK_ALIVE = 91;
	public static final int THREAD_PRIORITY = Thread.NORM_PRIORITY;
	
	//log文件
	public static final String LOG_FILE_NAME = new StringBuffer(Constant.USER_DIR).append(File.separator).append("jagent.log").toString();
	
	/**
	 * Not final, so it can be switched at run time; it gates stack traces and parameter dumps
	 * elsewhere in this package.
	 */
	public static  boolean DEBUG = true;
    public static  boolean RELEASE = true;
	
	//socket超时时间
	public static final int SOCKET_TIMEOUT = 20000; //set socket timeout  20 second
	
	//消息最大长度
	public static final int MESSAGE_MAX_LENGTH = 1800;
	
	//以下为备份关键字
	public static final String INCR_BAK_STRING = "SF_BAK_INCR";
	public static final String FULL_BAK_STRING = "SF_BAK_FULL";
	
	public static final String DB_ORGANIZE_STRING = "db_reorganize";
	public static final String UPDATE_STATISTIC_STRING = "update_statistic";
	public static final String CHECK_CONSISTENCY_STRING = "check_consistency";
	
}
