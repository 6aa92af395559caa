/*
 * Keeps one connection pool per login user name in a Hashtable, with one shared instance built
 * when the class loads. The constructor loads the DM JDBC driver and creates a two-connection pool
 * for the user configured in AgentParams, so those credentials must be set before this class is
 * first used. Connections are borrowed with getConnection and handed back with freeConnection
 * under the same user name. The overload with credentials creates a one-connection pool on demand
 * for another user. Idle pools other than the configured user's are dropped by a background
 * thread.
 */
package com.dm.agent.util;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;

/** 
 *  DBConnectionManager <br>
 * connection pool manager.
 */
public class DBConnectionManager {

	private static DBConnectionManager instance = new DBConnectionManager();
	private Hashtable pools = new Hashtable();
	
	private static final int DEFAULT_MAX_CONN=2;
	private static final int SINGLE_MAX_CONN=1;
	private static final long IDLE_TIMEOUT=60*1000;
	private long lastCleanupTime = System.currentTimeMillis();	
	
	public static DBConnectionManager getInstance() {
		return instance;
	}
	static DBConnectionManager newInstance() {
		instance = new DBConnectionManager();
		return instance;
	}

	private DBConnectionManager() {
		try{
			DriverLoader.loadDriver(Constant.DM4JDBC_PATH,Constant.DM4JDBC_DRIVER);
		}catch(Exception es){
			Tools.printException(es);
		}
		String URL = AgentParams.getInstance().getServerUrl();
		String user = AgentParams.getInstance().getLoginUser();
		String password = AgentParams.getInstance().getLoginPwd();
		DBConnectionPool pool = new DBConnectionPool(user,URL,user,password,DEFAULT_MAX_CONN);
		pools.put(user, pool);
		
	}
	
	public void freeConnection(Connection con) {
		DBConnectionPool pool = (DBConnectionPool) pools.get(AgentParams.getInstance().getLoginUser());
		if (pool != null){
			pool.freeConnection(con);
		}
	}
	
	public void freeConnection(String name,Connection con) {
		DBConnectionPool pool = (DBConnectionPool) pools.get(name);
		if (pool != null){
			pool.freeConnection(con);
		}else{
			// the pool was released meanwhile, so the connection is closed
			try{
				con.close();
			}catch(Exception es){
				Tools.printException(es);
			}
		}
	}

	public Connection getConnection() throws Exception {
		Connection cnn=null;
		DBConnectionPool pool = (DBConnectionPool) pools.get(AgentParams.getInstance().getLoginUser());
		if (pool != null) {
			cnn=pool.getConnection();
			long now=System.currentTimeMillis();
			// At most one cleanup start per IDLE_TIMEOUT measured from lastCleanupTime, which the
			// DeletePool thread itself resets when it runs.
			if((now-lastCleanupTime)>IDLE_TIMEOUT)
			{
				DeletePool dp = new DeletePool();
				dp.start();
			}
			return cnn;
		}
		return null;
	}

	public Connection getConnection(String serverUrl,String loginUser,String loginPwd) throws Exception {
		Connection cnn=null;
		// Pools are looked up by user name alone, so a later call with the same user but another
		// URL or password gets the existing pool.
		DBConnectionPool pool = (DBConnectionPool) pools.get(loginUser);
		if (pool != null) {
			cnn=pool.getConnection();
			long now=System.currentTimeMillis();
			if((now-lastCleanupTime)>IDLE_TIMEOUT)
			{
			  DeletePool dp = new DeletePool();
				dp.start();
			}
			return cnn;
		}
		pool = new DBConnectionPool(loginUser,serverUrl,loginUser,loginPwd,SINGLE_MAX_CONN);
		pools.put(loginUser,pool);
		return pool.getConnection();
	}

	/** Releases idle pools other than the one of the configured login user. */
	class DeletePool extends Thread{
	     
		public void run(){
			DBConnectionPool pool;        
			long now = System.currentTimeMillis();
			lastCleanupTime = now;
			if(pools==null) return;
			
			Enumeration poolElements = pools.elements();
			while(poolElements.hasMoreElements()) { 
				pool= (DBConnectionPool)poolElements.nextElement(); 
				String confUser = AgentParams.getInstance().getLoginUser();
				// A pool is removed only when it hasn't handed out a connection for over a minute
				// and its name differs, ignoring case, from the configured user, so the default
				// pool is kept.
				if((now-pool.getLastAccess()>IDLE_TIMEOUT)&&!(pool.getName().equalsIgnoreCase(confUser))){
					pool.release();
					pools.remove(pool.getName());
				}
			}
		}
	}
	
	

	/**
	 * Sums only the idle connections in each pool's free list; connections currently borrowed
	 * aren't counted.
	 */
	synchronized int getConnectionCount() {      
		if(pools==null) return 0;          

		Enumeration allpools = pools.elements();
		DBConnectionPool pool; 
		int count=0;

		while(allpools.hasMoreElements()) { 
			pool= (DBConnectionPool)allpools.nextElement(); 
			count +=pool.getConnectionCount();
		}
		return count;
	}

	/**
	 * Closes every pool's idle connections and drops the table; connections still borrowed stay
	 * open.
	 */
	public synchronized void release() {
		if(pools==null) return;          

		Enumeration allpools = pools.elements();     
		while(allpools.hasMoreElements()) { 
			DBConnectionPool pool = (DBConnectionPool)allpools.nextElement(); 
			pool.release(); 
		}           
		pools=null;
	}
}
