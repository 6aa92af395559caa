/*
 * Runs the alarm service on its own thread: login takes a pooled connection and starts the thread,
 * which opens a separate driver connection, builds the watched alarm set from the pooled
 * connection and then returns that connection to the pool. The thread registers every watched
 * error code with the server and loops on receiveAlarm, handing each negative code to a new
 * AlarmHandled thread that starts jobs and sends e-mail for matching alarms. addAlarm and
 * deleteAlarm keep the shared activeAlarms in step with the server, and logout sets stopFlag
 * before closing the connection so the listener's resulting exception ends quietly.
 */
package com.dm.agent.serv;

import com.dm.agent.object.AlarmInfo;
import com.dm.agent.object.Alarms;
import com.dm.agent.util.AgentParams;
import com.dm.agent.util.Constant;
import com.dm.agent.util.DBConnectionManager;
import com.dm.agent.util.DBHandle;
import com.dm.agent.util.EmailSending;
import com.dm.agent.util.Tools;

import dm.jdbc.driver.DmdbConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

// 警告引擎，监听和处理警告信息
public class AlarmEngine extends Thread{

	/**
	 * Static and shared with every AlarmHandled thread; built in connectServer and set to null by
	 * logout.
	 */
	private static ActiveAlarms activeAlarms = null;

	/**
	 * Pool connection taken by login; it is needed only until connectServer has built activeAlarms
	 * from it, after which it goes back to the pool.
	 */
	Connection cnn;
    /**
     * Driver connection that carries the alarm protocol for the life of the thread; logout closes
     * it.
     */
    DmdbConnection alarmConnection;

    DBHandle dbHandle = new DBHandle();

	/**
	 * While false, run reports a listener exception as a server disconnect instead of printing the
	 * exception.
	 */
	private boolean running = false;

    DBConnectionManager dbPool = DBConnectionManager.getInstance();

    /**
     * Set only by logout, so run can tell a requested stop from a failure and return without
     * asking the agent to exit.
     */
    boolean stopFlag = false;

		
    /**
     * Opens the alarm connection with the agent's configured URL and login; on failure it asks the
     * agent to exit and returns before activeAlarms is built. cnn must still be held here, since
     * ActiveAlarms is built from it before releaseConnection hands it back.
     */
    private void connectServer() {

    	try{
           alarmConnection =
            (DmdbConnection) DriverManager.getConnection(
                AgentParams.getInstance().getServerUrl(),
                AgentParams.getInstance().getLoginUser(),
                AgentParams.getInstance().getLoginPwd());
    	} catch (SQLException ex) {
    		if (Constant.DEBUG)
    			ex.printStackTrace();
    		Tools.println("连接服务器失败，原因是：" + ex.getMessage());
    		running = false;
    		Agent.getInstance().exit();
    		return;
    	}
    	
    	activeAlarms = new ActiveAlarms(cnn);
    	
    	try {
    		releaseConnection();
    	}catch (Exception es) {
    		Tools.printException(es);
    	}
    }

    /**
     * Any exception from connecting or listening ends the agent, unless logout closed the
     * connection.
     */
    public void run() {
        try {
            connectServer();
            alarmListening();
        } catch (Exception es) {
        	// logout sets stopFlag before closing the connection, so the failure that follows ends
        	// the thread without calling exit.
        	if (stopFlag)
        		return;
        	if (!running) {
				Tools.println("警报服务与服务器断开连接");
				Agent.getInstance().exit();
				return;
			}
        	Tools.printException(es);
        	Tools.println(es.getMessage());
        	Agent.getInstance().exit();
        }
    }
    
    /**
     * Registers for server alarms and the current error codes, then blocks on receiveAlarm in an
     * endless loop; it leaves only by exception, which run handles.
     */
    public void alarmListening()  throws Exception{
        alarmConnection.alarmRecvRequest(); // 添加接收服务器端的警报
    	
    	int[] errcode = activeAlarms.getErrorCode();
    	
    	alarmConnection.addAlarm(errcode);
    	for (int i = 0; i < errcode.length; i++) {
		    Tools.println("请求服务器增加错误号：" + errcode[i]);
	    }
	    
	    int sqlCode = 0;
    	
    	while (true) {
    	    sqlCode = alarmConnection.receiveAlarm();// 接收服务器端发来的错误号
    	    
    	    // Zero and positive codes are ignored; only negative error numbers are handled,
    	    // matching the negative ids addAlarm sends to the server.
    	    if (sqlCode >= 0)
    	        continue;
    	    
    	    Tools.println("接收到的错误号为 = " + sqlCode);
    	    
    	    // Each code gets its own thread, so a slow job start or e-mail does not hold up the
    	    // next receive.
    	    AlarmHandled ah = new AlarmHandled(sqlCode);
    	    ah.start();
    	}
    }
    
    

    /**
     * Must run before the thread starts, because connectServer builds activeAlarms from the pool
     * connection taken here. A failed acquire is only logged, and the null check on cnn then asks
     * the agent to exit.
     */
    public void login() {
        try {
        	acquireConnection();
        }catch (Exception es) {
        	Tools.printException(es);
        }

        if (cnn == null) {
			Tools.println("无法连接数据库， 警报服务退出执行");
			Agent.getInstance().exit();
		}

        setPriority(Thread.NORM_PRIORITY);
        start();
    }
    
    /**
     * Clears activeAlarms and sets both flags before closing, so the listener exception that
     * follows is taken as a requested stop.
     */
    public void logout() {
    	activeAlarms = null;
    	running = false;
    	stopFlag = true;
        try{
            alarmConnection.closeForAgent();

            dbHandle.close();
            dbHandle = null;

        }
        catch(Exception es){
        	Tools.printException(es);
        }
    }

    /**
     * Records the alarm locally, and the result of ActiveAlarms.addAlarm decides whether the
     * server is told: zero or more returns at once, a negative id is sent as a one-element code
     * list. A server error is only logged and the local entry stays.
     */
    public void addAlarm(AlarmInfo alarm) {

    	int error_id = activeAlarms.addAlarm(alarm); // 1、添加到内部向量当中
    	
    	if (error_id >= 0) {
    		return;
    	} else {
    		

    	    try{
                int[] error = new int[1];
    	    	error[0] = error_id;
    	    	
    	    	alarmConnection.addAlarm(error);
    	    	
    	    	Tools.println("请求服务器增加错误号: " + error_id);
    	    	
    	    }catch (Exception es) {
    	    	Tools.printException(es);
    	    	Tools.println(es.toString());
            }
    		
    	}
    	
    }

    /**
     * Same pattern as addAlarm with a different cut-off: a positive result returns, while zero or
     * a negative one is sent to the server with deleteAlarm.
     */
    public void deleteAlarm(AlarmInfo alarm) {

    	int error_id = activeAlarms.delAlarm(alarm); // 1、从内部向量当中删除
    	
    	if (error_id > 0) {
    		return;
    	} else {
    		

    	    try{
    	    	alarmConnection.deleteAlarm(error_id); // 删除指定的消息号
    	    	
    	    	Tools.println("发送要删除的消息号: " + error_id);
    	    	
    	    }catch (Exception es) {
    	    	Tools.printException(es);
    	    	Tools.println(es.toString());
            }
    		
    	}
    	
    }


    /**
     * Also points dbHandle at the new connection, so its queries run on cnn.
     */
    private void acquireConnection() throws Exception{
		cnn = dbPool.getConnection(); // 从连接池中取出一个连接

		dbHandle.setConnection(cnn);
	}

	// 释放连接
	private void releaseConnection() throws Exception{
		// cnn still holds the returned connection afterwards; login is what takes a fresh one.
		dbPool.freeConnection(cnn); // 将连接放回连接池
		dbHandle.close();
	}

	/**
	 * Handles one received error code on its own thread, reading the shared activeAlarms map.
	 */
	class AlarmHandled extends Thread {
		
		int errorCode;
		
		public AlarmHandled(int errorCode) {
			this.errorCode = errorCode;
		}
		
		public void run() {
			
			Integer error = new Integer(this.errorCode);
			
			// Codes with no watched alarm, or with an empty list, are ignored.
			if ( activeAlarms.activeAlarm.containsKey(error)) {

		        Vector alarmVector = (Vector) activeAlarms.activeAlarm.get(error);

		        if ((alarmVector== null) || alarmVector.size() == 0) {
		    	    return;
		        }

		        for (int i = 0;  i < alarmVector.size();  i++) {

		    	    Alarms alarm = (Alarms) alarmVector.elementAt(i);

		    	    // Check and stamp together, so two signals at once cannot both pass.
		    	    synchronized (alarm) {
		    	    // A last_response_time of -1 marks an alarm that has not fired yet, so its
		    	    // first signal always passes the throttle.
		    	    if (alarm.last_response_time != -1) {

		                long delay = System.currentTimeMillis() - alarm.last_response_time;
		                // delay_between_response is in seconds: with 60 and a last response 30 000
		                // ms ago, 30 000 < 60 000, so this alarm is skipped along with its job and
		                // notification.
		                long delay_between_response = alarm.delay_between_response * 1000;

		                if (delay < delay_between_response) {
		            	    continue;
		                }
		    	    }	
		            alarm.last_response_time = System.currentTimeMillis();
		    	    }
		    	    // A job id of 0 means no job to start.
		    	    if (alarm.job_id != 0) {
		        	    Tools.println("警报号为：" + alarm.id + " , 错误号为：" + alarm.message_id);
		                Agent.getInstance().startAlertJob(alarm.job_id);
		    	    }
		            
		    	    // Any non-zero members_notified sends the notification text to the operators
		    	    // linked to this alarm's id.
		    	    if(alarm.members_notified != 0){
		        	    sendNotification(alarm.id, "警报发送通知：" + alarm.notification_message);
		    	    }
		        }
	
			} else {
				return;
			}
			
		}
		
	}
	
	/**
	 * Sends one e-mail per enabled operator linked to the alert. The id is an int, so only digits
	 * go into the SQL. The pool connection of login was handed back in connectServer, so each
	 * call takes its own.
	 */
	private void sendNotification(int id, String message){
		StringBuffer sql = new StringBuffer();
		sql.append(" select SYSTEM.SYSDBA.sysoperators.email_address from SYSTEM.SYSDBA.sysoperators, SYSTEM.SYSDBA.sysnotification");
		sql.append(" where SYSTEM.SYSDBA.sysnotification.alert_id = ").append(id).append(" and");
        sql.append(" SYSTEM.SYSDBA.sysoperators.enabled = 1  and ");
        sql.append(" SYSTEM.SYSDBA.sysoperators.id = SYSTEM.SYSDBA.sysnotification.operator_id");

        DBHandle handle = new DBHandle();
        Connection conn = null;
        try{
		    if (Constant.DEBUG)
		        Tools.println("当前要执行的语句为：" + sql.toString());

		    conn = dbPool.getConnection();
		    handle.setConnection(conn);
		    ResultSet rs = handle.executeQuery(sql.toString());

		    while (rs.next()){
			    String email = rs.getString("email_address");
			        StringBuffer stringMessage = new StringBuffer();
                    stringMessage.append(message);
                    EmailSending.send(email, stringMessage.toString());
			}
		    // If the query throws, rs.close is skipped, but the finally block still closes the
		    // handle and returns conn to the pool.
		    rs.close();

		}catch(Exception es){
		    Tools.printException(es);
		    Tools.println(es.getMessage());
		}finally{
		    try{
		        handle.close();
		    }catch(Exception es){
		        Tools.printException(es);
		    }
		    // conn is null only when getConnection threw, and then nothing goes back to the pool.
		    if (conn != null)
		        dbPool.freeConnection(conn);
		}
	}
}
