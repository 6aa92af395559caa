/*
 * Holds the agent's settings in one lazily created shared instance: the DM server host, port and
 * JDBC URL, the login user and password, the agent's listening port and the SMTP mail settings.
 * getInstance builds it and fills it from the properties file through initialization. The agent
 * exits if the file can't be read or a port isn't a number. Login credentials never come from the
 * file; they arrive later through the setters or setServerInfo, whose two forms derive host and
 * port from a URL, or the URL from host and port.
 */
package com.dm.agent.util;

import com.dm.agent.serv.Agent;

import java.util.Properties;

public class AgentParams {
	
	private static AgentParams instance;
	private final String encodePwd = "DD";
	private int agentPort;
	private String serverUrl;
	private String loginUser;
	private String loginPwd;

	private String loginHostName;
	private int loginHostPort;

	
	//email info
	private String emailUser;
	private String emailPwd;
	private String emailSmtp;
	private String emailShowName;
	private String emailAddress;
	
	private AgentParams(){
	}
	
	/**
	 * Synchronized so two first callers can't both construct the instance and read the file;
	 * initialization finishes before the instance is returned.
	 */
	public static synchronized AgentParams getInstance(){
		if(instance==null){
			instance = new AgentParams();
			instance.initialization();
		}	
		return instance;
	}
	
	public void setLoginUser(String userName){
		this.loginUser = userName;
	}
	
	public void setLoginPwd(String userPwd){
		this.loginPwd = userPwd;
	}
	
	public void setLoginInfo(String userName,String userPwd){
		loginUser = userName;
		loginPwd = userPwd;
	}
	
	public void setServerInfo(String serverUrl,String loginUser,String loginPwd){
		this.serverUrl = serverUrl;
		try{
			int start = serverUrl.indexOf("/");
			// the port separator is the last ':' (the first one follows "jdbc")
			int end = serverUrl.lastIndexOf(":");
			// without a port part the host runs to the end and the default port is used
			if(end<start){
				end = serverUrl.length();
				loginHostPort = 12345;
			}			
			this.loginHostName = serverUrl.substring(start+2,end);			
			if(end<serverUrl.length())
				this.loginHostPort = Integer.parseInt(serverUrl.substring(end+1));
		}catch(Exception es){
			// A malformed URL, such as a non-numeric port, is only printed; host and port keep
			// whatever was assigned before the failure, and user and password below are still
			// stored.
			Tools.printException(es);
		}		
		this.loginUser = loginUser;
		this.loginPwd = loginPwd;
	}

	public void setServerInfo(String hostName, int port, String loginUser, String loginPwd){
		this.loginHostName = hostName;
		this.loginHostPort = port;
		this.serverUrl = "jdbc:dm://" + hostName + ":" + port;
		this.loginUser = loginUser;
		this.loginPwd = loginPwd;		
	}
	
	public String getEmailUser(){
		return this.emailUser;
	}
	
	public String getEmailPwd(){
		return this.emailPwd;
	}
	
	public String getEmailSmtp(){
		return this.emailSmtp;
	}
	
	public String getEmailShowName(){
		return this.emailShowName;
	}
	
	public String getEmailAddress(){
		return this.emailAddress;
	}
	
	public String getServerUrl(){
		return this.serverUrl;
	}
	
	public String getLoginHostName(){
		return loginHostName;
	}
	
	public int getLoginHostPort(){
		return loginHostPort;
	}
	
	public String getLoginUser(){
		return this.loginUser;
	}
	
	public String getLoginPwd(){
		return this.loginPwd;
	}

	public int getAgentPort(){
		return agentPort;
	}
	
	public String getEncodePwd(){
		return this.encodePwd;
	}
	
	
	
	public void initialization(){
		//从文件中读取agent所需要的参数
		Properties  prop = new Properties();
		boolean flag = PropertyFile.readFromFile(prop);
		if(!flag)
		{
			Tools.println("参数文件读取失败，代理退出");
			Agent.getInstance().exit();
		}
		
		try{
			loginHostName = prop.getProperty("dm_server");
			// getProperty gives null for a missing key, and parseInt then throws, so a missing or
			// non-numeric dm_port or agent_port goes to the catch and exits; missing email keys
			// simply stay null.
			loginHostPort = Integer.parseInt(prop.getProperty("dm_port"));
			agentPort = Integer.parseInt(prop.getProperty("agent_port"));
			emailSmtp = prop.getProperty("email_smtp");
			emailAddress = prop.getProperty("email_address");
			emailShowName = prop.getProperty("email_showname");
			emailUser =  prop.getProperty("email_username");
			emailPwd =  prop.getProperty("email_password");
			serverUrl = new StringBuffer("jdbc:dm://").append(loginHostName).append(":").append(loginHostPort).toString();
		}catch(Exception es){
			Tools.printException(es);
			Tools.println("参数不正确，代理退出");
			Agent.getInstance().exit();
		}
	
		// loginUser is always null in this dump, because initialization runs inside the first
		// getInstance call, before any setter can be reached.
		if(Constant.DEBUG)
		{
			Tools.println("serverUrl = " + serverUrl);
			Tools.println("loginHostName = " + loginHostName);
			Tools.println("loginHostPort = " + loginHostPort);
			Tools.println("loginUser = " + loginUser);
			Tools.println("loginPwd = ******");
			Tools.println("agentListenPort = " + agentPort);
			Tools.println("email_username = " + emailUser);
			Tools.println("email_password = ******");
			Tools.println("email_smtp = " + emailSmtp);
			Tools.println("email_address = " + emailAddress);
			Tools.println("email_showname = " + emailShowName);
		}
	}    
}
