/*
 * Pools JDBC connections for one URL and user. Idle connections wait in freeConnections and are
 * handed out oldest first. When none is free, a new one is opened through DriverManager, so
 * maxConn doesn't cap open connections; it only limits how many idle ones survive a trim. A borrow
 * made at least idleTimeout after the last trim starts a DeleteConnection thread that closes the
 * surplus. lastAccess records the latest borrow for the manager's idle-pool cleanup.
 */
package com.dm.agent.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Enumeration;
import java.util.Vector;

/** 
 *  DBConnectionPool <br>
 * Description:数据库连接池.<br>
 */
class  DBConnectionPool { 
    
    private String name; 
    private String password; 
    private String url; 
    private String user; 
    private Vector freeConnections = new Vector(); 
    private int maxConn; 
    private int activeCount; 
    
		//minimum interval between trims of the free connection list down to maxConn
		private static long idleTimeout=20*1000; // 20 second
		private long lastCleanupTime=System.currentTimeMillis();
		private long lastAccess;
		
		public long getLastAccess(){
			return lastAccess;
		}
		public String getName() {
		   return name;
		}
	        
    public DBConnectionPool(String name, String URL, String user, String password, int maxConn) { 
    	this.lastAccess=System.currentTimeMillis();
         this.name = name; 
         this.url = URL; 
         this.user = user; 
         this.password = password; 
         this.maxConn = maxConn; 
    } 
    
    public synchronized void freeConnection(Connection con) { 
         freeConnections.addElement(con); 
         activeCount --;
         notifyAll(); 
    } 

    public synchronized Connection getConnection() throws Exception { 
         Connection con = null; 
         if (freeConnections.size() > 0) { 
              con = (Connection) freeConnections.firstElement(); 
              freeConnections.removeElementAt(0); 
              try{
              	// A closed connection, or one whose isClosed throws, is dropped and the method
              	// calls itself for the next one. Each call removes one entry, and an empty list
              	// falls through to createConnection, so the recursion ends.
              	if(con.isClosed()) {
              		con = getConnection();
              	}
              }catch(Exception e){
              	con = getConnection();
              }
         } else { 
              con = createConnection(); 
         } 
         if(con!=null)
           	activeCount++;
         
         long now=System.currentTimeMillis();
				this.lastAccess=now;
				if((now-this.lastCleanupTime)>idleTimeout)
				{
					DeleteConnection dc = new DeleteConnection();
					dc.start();
				}
         return con; 
    } 
	
  	private synchronized void trimFreeConnections () {
  	  
			Connection cnn=null;
			this.lastCleanupTime=System.currentTimeMillis();
			if(freeConnections==null) return;
			
			// Closes from the front until at most maxConn remain: with maxConn 2 and 5 idle, the 3
			// oldest are closed.
			while (maxConn < freeConnections.size()) {
			  	cnn = (Connection) freeConnections.firstElement();
			  	freeConnections.removeElementAt(0);
			  	try {
			  		if(cnn != null) cnn.close();
			  	}catch(Exception es){
			  	}
			  	cnn = null;
			}
		}
		class DeleteConnection extends Thread{
		     
			public void run(){
				trimFreeConnections ();
			}
		}
		

		
    /**
     * Only idle connections are closed. freeConnections then becomes null, which
     * getConnectionCount reports as zero.
     */
    public synchronized void release() { 
         if(freeConnections==null) return;
         
         Enumeration allConnections = freeConnections.elements(); 
         Connection con=null;
         while (allConnections.hasMoreElements()) { 
              con = (Connection) allConnections.nextElement(); 
              try {
              	if(con != null) con.close(); 
              }catch (Exception e) { 
              }
              con = null; 
         } 
         freeConnections.removeAllElements(); 
         freeConnections = null; 
    } 

    private Connection createConnection() throws Exception{ 
         Connection con = null; 
         try { 
	           // A null user opens the connection from the URL alone, with no credentials.
	           if (user == null) { 
	                con = DriverManager.getConnection(url); 
	           } else { 
	                con = DriverManager.getConnection(url, user, password); 
	           } 
         } catch (Exception e) {  
         	// Any driver failure is rethrown as a plain Exception with the original as its cause.
         	throw new Exception(e); 
         } 
         return con; 
    } 
    
    public synchronized int getConnectionCount(){
         if(freeConnections!=null)
           return freeConnections.size(); 
         return 0;
    }
}
