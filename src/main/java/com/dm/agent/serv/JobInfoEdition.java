/*
 * Runs the agent's request service: a listener thread accepts connections on the configured agent
 * port and hands each one to its own Operating thread. That thread reads a table code, an
 * operation code and one request object, then dispatches to a create, edit, delete or select
 * handler for the SYSTEM.SYSDBA job, schedule, step, history, alert, notification, operator,
 * backup and device tables. Every handler returns an int flag and appends a message to a
 * StringBuffer, and sendResult writes both back; select handlers first stream a row count and one
 * object per row on the same socket. Requests share the cnn and dbHandle fields, so each one holds
 * the outer instance's lock while it borrows a pooled connection and later frees it through
 * releaseRequest. Changes that affect scheduling are also pushed to the Agent singleton's job and
 * alarm lists.
 */
package com.dm.agent.serv;

import com.dm.agent.base.OutInSocket;
import com.dm.agent.base.SockFactory;
import com.dm.agent.object.AlarmInfo;
import com.dm.agent.object.BackupInfo;
import com.dm.agent.object.DeviceInfo;
import com.dm.agent.object.JobbaseInfo;
import com.dm.agent.object.JobhistoryInfo;
import com.dm.agent.object.JobscheduleInfo;
import com.dm.agent.object.JobstepInfo;
import com.dm.agent.object.Notification;
import com.dm.agent.object.OperatorInfo;
import com.dm.agent.util.AgentParams;
import com.dm.agent.util.Constant;
import com.dm.agent.util.DBConnectionManager;
import com.dm.agent.util.DBHandle;
import com.dm.agent.util.Notify;
import com.dm.agent.util.Operation;
import com.dm.agent.util.Table;
import com.dm.agent.util.Tools;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Thread whose run method is the accept loop. The same instance also holds every handler method
 * the Operating threads call, and its monitor is the lock that lets only one request use the
 * database fields at a time.
 */
public class JobInfoEdition extends Thread {
  /*以下是类成员声明部分                                       */
  private boolean active = false; //定义成员变量，用于记录当前线程的状态
  /**
   * Created in run and closed by stopJobEngine; closing it is what unblocks a waiting accept so
   * the loop can notice the inactive flag and return.
   */
  private ServerSocket serverSocket; //定义成员变量，用于记录socket
  /**
   * Wraps whichever connection openConnection set last. Handlers use it for statements built
   * entirely as strings, while statements with ? placeholders go straight to cnn. Both are shared
   * by all request threads, so they are only touched inside the synchronized block in
   * Operating.run.
   */
  DBHandle dbHandle = new DBHandle(); //定义成员变量，数据库操作句柄
  /**
   * Pool singleton: openConnection borrows from it and closeConnection hands the same cnn back.
   */
  DBConnectionManager dbPool = DBConnectionManager.getInstance();
  /**
   * Connection of the request currently being handled; every openConnection call replaces it, so a
   * handler must not hold on to it past releaseRequest.
   */
  public Connection cnn;

  /**
   * 方法名: isActive
   * 功 能: 判断本线程是否处于活动状态
   * 参 数: 无
   * 返回值: 无
   */
  public boolean isActive() {
    // Read by run after accept fails, to tell a deliberate stop from a single broken connection.
    return active;
  }

  /**
   * 方法名: setActive
   * 功 能: 设置本线程的活动状态
   * 参 数: 无
   * 返回值: 无
   */
  public void setActive(boolean active) {
    this.active = active;
  }

  /**
   * 方法名: startJobEngine
   * 功 能: 开启作业引擎，用以处理作业的创建，查询工作
   * 参 数: 无
   * 返回值: 无
   */
  public void startJobEngine() {
    // Borrows a connection at startup only to prove the configuration database is reachable. A
    // null connection makes the whole agent exit and the listener is never started. If
    // openConnection throws instead, the exception is only printed and control falls through to
    // start(), so the listener still runs.
    try {
      // 连接配置数据库
      openConnection();
      if(cnn == null){
        Tools.println("无法连接数据库, 代理服务退出监听");
        Agent.getInstance().exit();
        return;
      }
    } catch (Exception es) {
      Tools.printException(es);
    }
    // Runs run() on this thread; it can be reached only once per instance, since a Java Thread
    // cannot be started twice.
    start();
  }

  /**
   * 方法名: stopJobEngine
   * 功 能: 关闭作业引擎，相应的，所有的作业变得都不可用
   * 参 数: 无
   * 返回值: 无
   */
  public void stopJobEngine() {
    // 设置内部标志，以便正常退出循环
    setActive(false);
    // 关闭socket
    if (serverSocket != null) {
      try {
        // The active flag was cleared before this close on purpose: close makes the blocked accept
        // throw, and run returns only if it then sees active as false.
        serverSocket.close();
        serverSocket = null;
      }
      catch (Exception es) {
        Tools.printException(es);
        Tools.println(es.getMessage());
      }
    }

    // 关闭配置数据库的链接
    try {
      // The handle is closed before the connection it wraps, and both fields are cleared
      // afterwards.
      if (dbHandle != null)
        dbHandle.close();
      if (cnn != null)
        cnn.close();
      cnn = null;
      dbHandle = null;
    }
    catch (Exception es) {
      Tools.printException(es);
    }
  }

  /**
   * 方法名: run
   * 功 能: 线程主体、处理来自dmmc的调度请求
   * 参 数: 无
   * 返回值: 无
   */
  public void run() {
    // 侦听本地端口
    try {
      // The port comes from AgentParams. If the socket cannot be bound there, the agent exits
      // rather than keep running without a listener.
      serverSocket = new ServerSocket(AgentParams.getInstance().getAgentPort());
    }
    catch (Exception es) {
      // 不能在指定端口进行侦听， 利用服务管理器，退出该服务
      Tools.println("代理服务无法在该端口进行监听，退出");
      Agent.getInstance().exit();
      return;
    }
    Tools.println("代理服务在端口：" + AgentParams.getInstance().getAgentPort() + " 处监听");
    // 设置线程状态为运行
    setActive(true);
    // 侦听循环
    OutInSocket newsocket;
    // Each pass blocks in accept until a client connects; the loop ends only through the return in
    // the catch block below.
    while (true) {
      newsocket = null;
      try {
        // SockFactory wraps the raw accepted socket into the OutInSocket used for all reads and
        // writes of this request.
        newsocket = SockFactory.createSock(serverSocket.accept());
        // The read timeout from Constant.SOCKET_TIMEOUT is applied to each accepted connection
        // before it is handed to a worker thread.
        newsocket.setSoTimeout(Constant.SOCKET_TIMEOUT);
      } catch (Exception io) {
        // 服务停止时退出循环；单个连接出错则继续侦听
        if (!isActive())
          return;
        // While still active, any failure drops just that one connection attempt and the loop
        // keeps listening.
        continue;
      }
      // 创建连接，连接一旦建立起来，所有的操作都在独立的线程中进行
      new Operating(newsocket);
    }
  }

  /**
   * 方法名: Operating
   * 功 能: 构造函数。
   * 参 数: OutInSocket socket: 连接到服务模块的socket。
   * 返回值: 无
   */
  public class Operating extends Thread {
    /*下面是类成员声明部分                              */
    OutInSocket socket; //定义成员变量，用于记录socket

    /**
     * The constructor starts the thread itself, so creating an Operating is all it takes to serve
     * a connection. The socket field is assigned before start() because run reads it at once.
     */
    public Operating(OutInSocket socket) {
      this.socket = socket;
      start();
    }

    /**
     * 方法名: run
     * 功 能: 独立线程的执行主体，处理对于作业的创建，删除，查询等请求
     * 参 数: 无
     * 返回值: 无
     */
    public void run() {
      // Wire format read here: an int table code, then, unless it is a control code, an int
      // operation code and one serialized object. The reply is written later by sendResult or by a
      // select handler.
      int table;
      int operation;
      Object object = null;
      // 首先从socket中读取数值
      try {
        // 读表类型
        table = socket.readInt();
        // Keep-alive probe: the same int is echoed back and the connection closed, without
        // borrowing a database connection or taking the lock.
        if(table == Constant.CHECK_ALIVE){
          socket.writeInt(table);
          socket.flush();
          socket.close();
          return;
        }
        // Exit command: the socket is closed and the agent shut down; the client gets no reply.
        if(table == Constant.EXIT_AGENT){
          socket.close();
          Tools.println("代理服务接收到退出命令。 退出");
          Agent.getInstance().exit();
          return;
        }
        // 读操作类型
        operation = socket.readInt();
        // 读第一个参数
        if (table <= 0 || table > Table.getCount() ||
            operation <= 0 || operation > Operation.getCount()) {
          // Codes outside 1..Table.getCount() or 1..Operation.getCount() are rejected before the
          // payload is read. For example, table 0, or an operation one above the count, just
          // closes the connection. The two control codes are tested earlier, so they need not fall
          // in these ranges.
          socket.close();
          return;
        }
        // The payload's class depends on the table and operation; each case below casts it to the
        // type it expects.
        object = socket.readObject();
      }
      catch (Exception es) {
        // 如果出现异常，则关闭连接后忽略之
        closeSocket(socket);
        // A read failure ends the request before any connection is borrowed, so there is nothing
        // to release except the socket.
        return;
      }
      // 各请求线程共用cnn和dbHandle，所以逐个处理请求
      synchronized (JobInfoEdition.this) {
      // 连接配置库
      try {
        // Each request borrows its own pooled connection into the shared cnn and dbHandle. Doing
        // this inside the lock keeps another request from swapping them while a handler is
        // running.
        openConnection();
      }
      catch (Exception es) {
        // 如果出现异常，则关闭连接后忽略之
        closeSocket(socket);
        // If no connection could be borrowed, the client gets no reply, only a closed socket.
        return;
      }

      // Each handled case writes its flag and message through sendResult and returns while still
      // inside the lock, so the connection is freed before the next request can start.
      int flag;
      StringBuffer result;
      // 根据情况进行调度；未匹配的操作不作应答
      switch (table) {
        // Job requests carry a JobbaseInfo; which of its fields matters depends on the operation.
        case Table.SYSJOBS: // 作业
          switch (operation) {
            case Operation.CREAT:
              JobbaseInfo job = (JobbaseInfo) object;
              result = new StringBuffer();
              // For create, the flag sent back is the new job_id rather than 1, or 0 on failure.
              flag = jobCreate(job, result);
              sendResult(flag, result, socket);
              return;
            case Operation.DELETE:
              job = (JobbaseInfo) object;
              result = new StringBuffer();
              // Delete uses only job_id from the payload.
              flag = jobDelete(job.job_id, result);
              sendResult(flag, result, socket);
              return;
            case Operation.EDIT:
              job = (JobbaseInfo) object;
              result = new StringBuffer();
              flag = jobEdit(job, result);
              sendResult(flag, result, socket);
              return;
            case Operation.SELECT:
              job = (JobbaseInfo) object;
              result = new StringBuffer();
              // SELECT filters by the String owner_sid and so resolves to the String overload of
              // jobSelect.
              flag = jobSelect(job.owner_sid, result, socket);
              sendResult(flag, result, socket);
              return;
            case Operation.HISTORYQUERY:
              job = (JobbaseInfo) object;
              result = new StringBuffer();
              // History listing streams sysjobhistory rows for this job_id before the flag is
              // sent.
              flag = jobHistoryQuery(job.job_id, result, socket);
              sendResult(flag, result, socket);
              return;
            case Operation.ENABLE:
              job = (JobbaseInfo) object;
              result = new StringBuffer();
              // Enabling passes the whole object because its owner_sid is checked against the
              // stored row.
              flag = jobEnabled(job, result);
              sendResult(flag, result, socket);
              return;
            case Operation.DISABLE:
              job = (JobbaseInfo) object;
              result = new StringBuffer();
              // Disabling uses only job_id and, unlike enabling, checks no owner.
              flag = jobDisabled(job.job_id, result);
              sendResult(flag, result, socket);
              return;
            case Operation.QUERY:
              job = (JobbaseInfo) object;
              result = new StringBuffer();
              // QUERY ignores the payload's fields and lists every job.
              flag = jobSelect(result, socket);
              sendResult(flag, result, socket);
              return;
            case Operation.CONDITION_SELECT:
              job = (JobbaseInfo) object;
              result = new StringBuffer();
              // CONDITION_SELECT passes the int operator_id, which selects the overload that lists
              // the jobs notifying that operator.
              flag = jobSelect(job.operator_id, result, socket);
              sendResult(flag, result, socket);
              return;
            case Operation.TYPE_SELECT:
              job = (JobbaseInfo) object;
              result = new StringBuffer();
              // Lists the jobs whose type differs from the given one.
              flag = jobTypeSelect(job.type, result, socket);
              sendResult(flag, result, socket);
              return;
          }
          break;
        // Step requests carry a JobstepInfo, except for listing.
        case Table.SYSJOBSTEPS: // 作业步
          switch (operation) {
            case Operation.CREAT:
              JobstepInfo job = (JobstepInfo) object;
              result = new StringBuffer();
              flag = jobStepCreate(job, result);
              sendResult(flag, result, socket);
              return;
            case Operation.EDIT:
              job = (JobstepInfo) object;
              result = new StringBuffer();
              flag = jobStepEdit(job, result);
              sendResult(flag, result, socket);
              return;
            case Operation.DELETE:
              job = (JobstepInfo) object;
              result = new StringBuffer();
              flag = jobStepDelete(job, result);
              sendResult(flag, result, socket);
              return;
            case Operation.SELECT:
              // Listing steps expects a JobbaseInfo rather than a JobstepInfo, since only job_id
              // is needed.
              JobbaseInfo jobbase = (JobbaseInfo) object;
              result = new StringBuffer();
              flag = jobStepSelect(jobbase.job_id, result, socket);
              sendResult(flag, result, socket);
              return;
          }
          break;
        case Table.SYSJOBSCHEDULES: // 作业调度
          switch (operation) {
            case Operation.CREAT:
              JobscheduleInfo job = (JobscheduleInfo) object;
              result = new StringBuffer();
              flag = jobScheduleCreate(job, result);
              sendResult(flag, result, socket);
              return;
            case Operation.EDIT:
              job = (JobscheduleInfo) object;
              result = new StringBuffer();
              flag = jobScheduleEdit(job, result);
              sendResult(flag, result, socket);
              return;
            case Operation.DELETE:
              job = (JobscheduleInfo) object;
              result = new StringBuffer();
              flag = jobScheduleDelete(job, result);
              sendResult(flag, result, socket);
              return;
            case Operation.SELECT:
              // As with steps, listing schedules expects a JobbaseInfo and uses only its job_id.
              JobbaseInfo jobbase = (JobbaseInfo) object;
              result = new StringBuffer();
              flag = jobScheduleSelect(jobbase.job_id, result, socket);
              sendResult(flag, result, socket);
              return;
          }
          break;
        // History supports only DELETE; any other operation here falls through to releaseRequest
        // with no reply.
        case Table.SYSJOBHISTORY: // 作业历史
          switch (operation) {
            case Operation.DELETE:
              JobhistoryInfo history = (JobhistoryInfo) object;
              result = new StringBuffer();
              flag = jobHistoryDelete(history.job_id, result);
              sendResult(flag, result, socket);
              return;
          }
          break;
        case Table.SYSALARM: // 警报
          switch (operation) {
            case Operation.CREAT:
              AlarmInfo alarm = (AlarmInfo) object;
              result = new StringBuffer();
              flag = alarmCreate(alarm, result);
              sendResult(flag, result, socket);
              return;
            case Operation.EDIT:
              alarm = (AlarmInfo) object;
              result = new StringBuffer();
              flag = alarmEdit(alarm, result);
              sendResult(flag, result, socket);
              return;
            case Operation.SELECT:
              alarm = (AlarmInfo) object;
              result = new StringBuffer();
              // Listing alerts ignores the payload's fields and returns every alert.
              flag = alarmSelect(result, socket);
              sendResult(flag, result, socket);
              return;
            case Operation.DELETE:
              alarm = (AlarmInfo) object;
              result = new StringBuffer();
              flag = alarmDelete(alarm, result);
              sendResult(flag, result, socket);
              return;
          }
          break;
        case Table.SYSNOTIFICATION: // 通知
          switch (operation) {
            case Operation.CREAT:
              // Notification rows pair an alert id with an operator id.
              Notification note = (Notification) object;
              result = new StringBuffer();
              flag = notifyCreate(note, result);
              sendResult(flag, result, socket);
              return;
            case Operation.EDIT:
              note = (Notification) object;
              result = new StringBuffer();
              flag = notifyEdit(note, result);
              sendResult(flag, result, socket);
              return;
            case Operation.DELETE:
              note = (Notification) object;
              result = new StringBuffer();
              flag = notifyDelete(note, result);
              sendResult(flag, result, socket);
              return;
            case Operation.SELECT:
              // Listing notifications expects an AlarmInfo whose id names the alert to look up.
              AlarmInfo alarm = (AlarmInfo) object;
              result = new StringBuffer();
              flag = notifySelect(alarm.id, result, socket);
              sendResult(flag, result, socket);
              return;
          }
          break;
        case Table.SYSOPERATORS: // 操作员
          switch (operation) {
            case Operation.CREAT:
              OperatorInfo operator = (OperatorInfo) object;
              result = new StringBuffer();
              flag = operatorCreate(operator, result);
              sendResult(flag, result, socket);
              return;
            case Operation.EDIT:
              operator = (OperatorInfo) object;
              result = new StringBuffer();
              flag = operatorEdit(operator, result);
              sendResult(flag, result, socket);
              return;
            case Operation.DELETE:
              operator = (OperatorInfo) object;
              result = new StringBuffer();
              flag = operatorDelete(operator.id, result);
              sendResult(flag, result, socket);
              return;
            case Operation.SELECT:
              // Operator listing expects a Notification payload, and none of its fields are used.
              Notification note = (Notification) object;
              result = new StringBuffer();
              flag = operatorSelect(result, socket);
              sendResult(flag, result, socket);
              return;
            case Operation.QUERY:
              operator = (OperatorInfo) object;
              result = new StringBuffer();
              // QUERY uses operator.id to mark which alerts notify that operator.
              flag = operatorQuery(operator, result, socket);
              sendResult(flag, result, socket);
              return;
            case Operation.ENABLED_SELECT:
              note = (Notification) object;
              result = new StringBuffer();
              // Same payload rule as SELECT; only operators with enabled = 1 are listed.
              flag = enabledOperatorSelect( result, socket);
              sendResult(flag, result, socket);
              return;
          }
          break;
        case Table.SYSBACKUPS: // 备份
          switch(operation){
            case Operation.SELECT:
              BackupInfo backup = (BackupInfo) object;
              result = new StringBuffer();
              // Backup and device listings read every row and ignore the payload's fields.
              flag = backupSelect( result, socket);
              sendResult(flag, result, socket);
              return;
          }
          break;
        case Table.SYSDEVICES: // 设备
          switch(operation){
            case Operation.SELECT:
              DeviceInfo device = (DeviceInfo) object;
              result = new StringBuffer();
              flag = deviceSelect( result, socket);
              sendResult(flag, result, socket);
              return;
          }
      }
      // 未匹配的操作：不作应答，释放连接
      releaseRequest(socket);
      }
    }
  }

  /**
   * 方法名: jobHistoryDelete
   * 功 能: 作业历史记录清除
   * 参 数:  int job_id : 作业ID。
   * StringBuffer result 用于返回执行结果
   * 返回值: int : 是否执行成功
   */
  public int jobHistoryDelete(int job_id, StringBuffer result) {
    // flag becomes 1 whenever the delete does not throw, so removing zero rows still counts as
    // success.
    int flag = 0;
    StringBuffer sql = new StringBuffer();
    // 删除作业历史记录
    sql.append("delete from SYSTEM.SYSDBA.sysjobhistory where job_id = " + job_id);
    try {
      // Returns as soon as an exception occurs, with the flag still 0 and the error text in
      // result.
      dbHandle.executeUpdate(sql.toString());
    }  catch (Exception es) {
      return handleException(es, result, flag);
    }
    flag = 1;
    result.append("作业历史记录清除成功。");
    return flag;
  }

  /**
   * 方法名: jobCreate
   * 功 能: 创建作业
   * 参 数:  JobbaseInfo job : 作业。
   * StringBuffer result 用于返回执行结果
   * 返回值: int : 是否执行成功
   */
  public int jobCreate(JobbaseInfo job, StringBuffer result) {
    // job_id doubles as the flag: it stays 0 on failure and becomes the new row's id on success.
    int job_id = 0;
    // The password is passed through Owner.getWrite, and the returned bytes are bound to owner_pwd
    // with setBytes.
    byte[] code=Owner.getWrite(job.owner_pwd);
    StringBuffer sql = new StringBuffer();
    sql.append("insert into SYSTEM.SYSDBA.sysjobs( ");
    sql.append("type,originating_server,name,enabled,description,");
    sql.append("start_step_id ,owner_sid,owner_pwd,notify_level_email,operator_id,");
    sql.append("delete_level,date_created,date_modified,version_number,output_file_name,add_into_file");
    sql.append(")values(");
    sql.append("?,?,?,");
    // Numeric columns go into the SQL text directly, while every string column is a ? placeholder.
    // The setString indexes below must follow placeholder order: type, originating_server, name,
    // description, owner_sid, owner_pwd, output_file_name.
    sql.append(job.enabled + ",?,");
    sql.append(job.start_step_id).append(",?,?," + job.notify_level_email + "," +
               job.operator_id + ",");
    // date_created and date_modified both take Tools.getCurrentDatetime at insert time; the dates
    // in the payload are not used.
    sql.append(job.delete_level + ",'" + Tools.getCurrentDatetime()+"','");
    sql.append(Tools.getCurrentDatetime()+ "'," + job.version_number + ",?," + job.add_into_file + ")");
    StringBuffer sqls=new StringBuffer();
    // The new id is read back as the highest job_id among rows with this name. When names repeat,
    // the largest one wins; for example, existing ids 4 and 9 for one name give 9.
    sqls.append("select max(job_id) from SYSTEM.SYSDBA.sysjobs where name = ?");
    try {
      if (Constant.DEBUG) {
        Tools.println("当前正在执行的语句为：" + sql.toString());
      }
      PreparedStatement pstmt = cnn.prepareStatement(sql.toString());
      pstmt.setString(1, job.type);
      pstmt.setString(2, job.originating_server);
      pstmt.setString(3, job.name);
      pstmt.setString(4, job.description);
      pstmt.setString(5,job.owner_sid);
      pstmt.setBytes(6, code);
      pstmt.setString(7,job.output_file_name);
      pstmt.executeUpdate();
      pstmt=cnn.prepareStatement(sqls.toString());
      pstmt.setString(1,job.name);
      ResultSet rs=pstmt.executeQuery();
      // The row is not checked for presence. An aggregate max() always returns one row, and a NULL
      // result would read as 0 through getInt.
      rs.next();
      job_id = rs.getInt(1);
      // The id is also written back into the caller's object.
      job.job_id = rs.getInt(1);
    }
    catch (Exception es) {
      // handleException returns job_id unchanged, which is 0 unless the failure came after the id
      // was read.
      return handleException(es, result, job_id);
    }
    result.append("作业创建成功。");
    return job_id;
  }

  /**
   * 方法名: jobDelete
   * 功 能: 删除作业
   * 参 数:  int job_id : 作业ID。
   * StringBuffer result 用于返回执行结果
   * 返回值: int : 是否执行成功
   */
  public int jobDelete(int job_id, StringBuffer result) {
    // Removes a job together with its history, steps and schedules, then drops it from the engine.
    int flag = 0;
    StringBuffer sql1 = new StringBuffer();
    sql1.append("delete from SYSTEM.SYSDBA.sysjobs where job_id = " + job_id);
    StringBuffer sql2 = new StringBuffer();
    sql2.append("delete from SYSTEM.SYSDBA.sysjobschedules where job_id = " + job_id);
    StringBuffer sql3 = new StringBuffer();
    sql3.append("delete from SYSTEM.SYSDBA.sysjobhistory where job_id = " + job_id);
    StringBuffer sql4 = new StringBuffer();
    sql4.append("delete from SYSTEM.SYSDBA.sysjobsteps where job_id = " + job_id);
    try {
      // Order is history, steps, schedules, then the sysjobs row, so the job's other rows are
      // removed before the job itself. The engine is told only after all four statements succeed;
      // a failure skips the remaining deletes and the engine call.
      dbHandle.executeUpdate(sql3.toString());
      dbHandle.executeUpdate(sql4.toString());
      dbHandle.executeUpdate(sql2.toString());
      dbHandle.executeUpdate(sql1.toString());
      // 调度引擎删除作业
      delete(job_id);
    }  catch (Exception es) {
      return handleException(es, result, flag);

    }
    flag = 1;
    result.append("作业删除成功");
    return flag;
  }

  /**
   * 方法名: jobEdit
   * 功 能: 编辑作业
   * 参 数:  JobbaseInfo job : 作业。
   * StringBuffer result 用于返回执行结果
   * 返回值: int : 是否执行成功
   */
  public int jobEdit(JobbaseInfo job, StringBuffer result) {
    // Updates the job row and then syncs the engine only if the enabled state actually changed.
    int flag = 0;
    StringBuffer sqlenable = new StringBuffer();
    sqlenable.append("select enabled from SYSTEM.SYSDBA.sysjobs where job_id = ").append(job.job_id);
    StringBuffer sql = new StringBuffer();
    sql.append("update SYSTEM.SYSDBA.sysjobs set ");
    sql.append("type = ?,");
    sql.append("originating_server = ?,");
    sql.append("name =?,");
    // enabled is written from the payload; the stored value is read first, inside the try block,
    // so the engine is touched only on a real change.
    sql.append("enabled = ").append(job.enabled).append(",");
    sql.append("description =?,");
    sql.append("start_step_id = ").append(job.start_step_id).append(",");
    sql.append("notify_level_email = ").append(job.notify_level_email).append(
        ",");
    sql.append("operator_id = ").append(job.operator_id).append(",");
    sql.append("delete_level = ").append(job.delete_level).append(",");
    // date_modified is whatever the client sent, while version_number is incremented by the
    // database from its stored value.
    sql.append("date_modified = '").append(job.date_modified).append("',");
    sql.append("version_number = version_number + 1,");
    sql.append("output_file_name = ?,");
    sql.append("add_into_file = ").append(job.add_into_file);
    sql.append("  where job_id = " + job.job_id);
    try {
      // 取得作业原来的启用状态
      ResultSet rs=dbHandle.executeQuery(sqlenable.toString());
      rs.next();
      int enabled=rs.getInt(1);
      rs.close();
      if (Constant.DEBUG) {
        Tools.println("当前正在执行的语句为：" + sql.toString());
      }
      // Placeholders in order: type, originating_server, name, description, output_file_name.
      PreparedStatement pstmt=cnn.prepareStatement(sql.toString());
      pstmt.setString(1,job.type);
      pstmt.setString(2,job.originating_server);
      pstmt.setString(3,job.name);
      pstmt.setString(4,job.description);
      pstmt.setString(5,job.output_file_name);
      pstmt.executeUpdate();
      // 启用状态改变时通知引擎
      if (job.enabled==1 && enabled==0)
        add(job.job_id);
      // Example: stored 0 and sent 1 adds the job to the engine; stored 1 and sent 0 removes it;
      // equal values leave the engine as it is.
      if (job.enabled==0 && enabled==1)
        delete(job.job_id);
    }  catch (Exception es) {
      return handleException(es, result, flag);
    }
    flag = 1;
    result.append("作业修改成功。");
    return flag;
  }

  /**
   * 方法名: jobEnabled
   * 功 能: 启用作业
   * 参 数:  JobbaseInfo job : 作业。
   * StringBuffer result 用于返回执行结果
   * 返回值: int : 是否执行成功
   */
  public int jobEnabled(JobbaseInfo job, StringBuffer result) {
    // Sets enabled to 1 only for the job's owner and then adds the job to the engine.
    int flag = 0;
    // Ownership test: counts the rows that match both the caller's owner_sid and this job_id; a
    // count of 0 means refusal.
    StringBuffer isOwner=new StringBuffer("select count(*) from SYSTEM.SYSDBA.sysjobs");
    isOwner.append("  where owner_sid = ? ");
    isOwner.append(" and job_id = " +job.job_id);
    StringBuffer ownerIsNot=new StringBuffer("update SYSTEM.SYSDBA.sysjobs set enabled = 1 ");
    ownerIsNot.append(" where job_id = " + job.job_id);
    try {
      PreparedStatement pstmt=cnn.prepareStatement(isOwner.toString());
      pstmt.setString(1,job.owner_sid);
      ResultSet rs=pstmt.executeQuery();
      rs.next();
      if (rs.getInt(1) == 0) {
        result.append("不是作业的所有者，不能启用作业");
        // A refusal is a normal return with flag 0 and a message, not an exception.
        return flag;
      }
      dbHandle.executeUpdate(ownerIsNot.toString());
      // The job is added to the engine only after the stored flag has been set.
      add(job.job_id );
    } catch (Exception es) {
      return handleException(es, result, flag);
    }
    flag = 1;
    result.append("作业启用成功");
    return flag;
  }

  /**
   * 方法名: jobDisabled
   * 功 能: 禁用作业
   * 参 数:  int job_id 作业ID。
   * StringBuffer result 用于返回执行结果
   * 返回值: int : 是否执行成功
   */
  public int jobDisabled(int job_id, StringBuffer result) {
    // Clears enabled and removes the job from the engine for any caller.
    int flag = 0;
    StringBuffer sql = new StringBuffer();
    sql.append("update SYSTEM.SYSDBA.sysjobs set enabled = 0");
    sql.append("  where job_id = " + job_id);
    try {
      if (Constant.DEBUG) {
        Tools.println(sql.toString());
      }
      dbHandle.executeUpdate(sql.toString());
      // 引擎禁用作业
      delete(job_id);
    }  catch (Exception es) {
      return handleException(es, result, flag);
    }
    flag = 1;
    result.append("作业禁用成功");
    return flag;
  }

  /**
   * 方法名: jobSelect
   * 功 能: 根据所有者查询作业
   * 参 数:  String owner_sid 所有者。
   * StringBuffer result 用于返回执行结果
   * 返回值: int : 是否执行成功
   */
  public int jobSelect(String owner_sid, StringBuffer result,
                       OutInSocket out) {
    // Streams the jobs owned by owner_sid: a count first, then one JobbaseInfo per row.
    int flag = 0;
    int count = 0;
    StringBuffer sql = new StringBuffer();
    sql.append("select count(*) from SYSTEM.SYSDBA.sysjobs where owner_sid = ?");
    StringBuffer sqls = new StringBuffer();
    sqls.append("select * from SYSTEM.SYSDBA.sysjobs where owner_sid = ?");
    try {
      // The count comes from its own query and is sent first, so the client knows how many objects
      // to read before the flag and message arrive.
      PreparedStatement pstmt = cnn.prepareStatement(sql.toString());
      pstmt.setString(1, owner_sid);
      ResultSet rs = pstmt.executeQuery();
      rs.next();
      count = rs.getInt(1);
      pstmt = cnn.prepareStatement(sqls.toString());
      pstmt.setString(1, owner_sid);
      rs = pstmt.executeQuery();
      JobbaseInfo job = null;
      // Sent even when no rows match, so an empty result is a 0 followed directly by the flag and
      // message.
      out.writeInt(count);
      while (rs.next()) {
        // Unlike the other job listings, this one does not fill in version_number.
        job = new JobbaseInfo();
        // 取得每条查询记录的各个字段
        job.job_id = rs.getInt("job_id");
        job.type = rs.getString("type");
        job.name = rs.getString("name");
        job.originating_server = rs.getString("originating_server");
        job.enabled = rs.getInt("enabled");
        job.description = rs.getString("description");
        job.owner_sid = rs.getString("owner_sid");
        job.notify_level_email = rs.getInt("notify_level_email");
        job.operator_id = rs.getInt("operator_id");
        job.delete_level = rs.getInt("delete_level");
        job.output_file_name = rs.getString("output_file_name");
        job.add_into_file = rs.getInt("add_into_file");
        job.start_step_id = rs.getInt("start_step_id");
        job.date_modified = rs.getTimestamp("date_modified");
        job.date_created = rs.getTimestamp("date_created");
        out.writeObject(job);
        // Each object is flushed as soon as it is written, instead of buffering the whole listing.
        out.flush();
      }
      rs.close();
    } catch (Exception es) {
      // A failure after the count was sent leaves the stream partly written; the 0 flag and the
      // error message still follow through sendResult.
      return handleException(es, result, flag);
    }
    flag = 1;
    result.append("查询成功");
    return flag;
  }

  /**
   * 方法名: jobHistoryQuery
   * 功 能: 历史查询
   * 参 数:  int job_id 作业id。
   * StringBuffer result 用于返回执行结果
   * 返回值: int : 是否执行成功
   */
  public int jobHistoryQuery(int job_id, StringBuffer result, OutInSocket out) {
    // Streams one JobhistoryInfo per history row of the job, after a count.
    int flag = 0;
    StringBuffer sql = new StringBuffer();
    sql.append("select count(*) from SYSTEM.SYSDBA.sysjobhistory where job_id = ");
    sql.append(job_id);
    StringBuffer sqls = new StringBuffer();
    sqls.append("select * from SYSTEM.SYSDBA.sysjobhistory where job_id = ");
    sqls.append(job_id);
    try {
      ResultSet rs = dbHandle.executeQuery(sql.toString());
      rs.next();
      int count = rs.getInt(1);

      // The count is written before the row query runs, using the same stream layout as the other
      // select handlers.
      out.writeInt(count);
      rs = dbHandle.executeQuery(sqls.toString());
      JobhistoryInfo job = null;
      while (rs.next()) {
        job = new JobhistoryInfo();
        // 取得每条查询记录的各个字段
        job.job_id = rs.getInt("job_id");
        job.step_id = rs.getInt("step_id");
        job.message = rs.getString("message");
        job.run_status = rs.getInt("run_status");
        // Start and end are read as timestamps, and run_duration as an int column.
        job.run_start_date = rs.getTimestamp("run_start_date");
        job.run_end_date = rs.getTimestamp("run_end_date");
        job.run_duration = rs.getInt("run_duration");
        job.server = rs.getString("server");
        out.writeObject(job);
        out.flush();
      }
      rs.close();
    } catch (Exception es) {
      return handleException(es, result, flag);
    }
    flag = 1;
    result.append("历史查询成功");
    return flag;
  }

  /**
   * 方法名: add
   * 功 能: 对引擎的某项工作成功后，通知引擎自己的运行情况
   * 参 数:  int job_id:作业ID
   * 返回值: 无
   */
  public void add(int job_id) {
    // Tells the Agent singleton to schedule a job by id; called when a job becomes enabled.
    Agent.getInstance().addJob(job_id);
  }

  /**
  * 方法名: delete
  * 功 能: 对引擎的某项工作成功后，通知引擎自己的运行情况
   * 参 数:  int job_id:作业ID
  * 返回值: 无
  */
  public void delete(int job_id) {
    // Counterpart of add: removes the job id from the Agent's scheduling; called when a job is
    // disabled or deleted.
    Agent.getInstance().deleteJob(job_id);
  }
  /**
   * 方法名: jobScheduleCreate
   * 功 能: 创建作业调度，有些事情需要在提交到数据库前做好。创建完成后，在调度引擎中添加
   * 参 数:  JobscheduleInfo job : 作业调度
   * StringBuffer result 用于返回执行结果
   * 返回值: int : 是否执行成功
   */
  public int jobScheduleCreate(JobscheduleInfo job, StringBuffer result) {
    // schedule_id doubles as the flag: 0 on failure, the new schedule's id on success.
    int schedule_id = 0;
    StringBuffer sql = new StringBuffer();
    sql.append("insert into SYSTEM.SYSDBA.sysjobschedules( ")
       .append("job_id,");
    sql.append("name,").append("enabled,").append("freq_type,");
    sql.append("freq_interval,").append("freq_subday_type,");
    sql.append("freq_subday_interval,").append("active_start_date,");
    sql.append("active_end_date,").append("active_start_time,");
    sql.append("active_end_time,").append("date_created")
       .append(")values(");
    // Only name is bound as a placeholder. Dates and times are inserted as quoted text built from
    // the payload's string form.
    sql.append(job.job_id + ",?,");
    sql.append(job.enabled + "," + job.freq_type + ",");
    sql.append(job.freq_interval + "," + job.freq_subday_type);
    sql.append("," + job.freq_subday_interval + ",'");
    sql.append(job.active_start_date + "','" + job.active_end_date);
    sql.append("','" + job.active_start_time + "','");
    sql.append(job.active_end_time + "','");
    // date_created is set from Tools.getCurrentDatetime when the row is inserted.
    sql.append(Tools.getCurrentDatetime() + "')");
    StringBuffer sqls=new StringBuffer();
    // As in jobCreate, the id is read back as the largest schedule_id among rows with this name.
    sqls.append("select max(schedule_id) from SYSTEM.SYSDBA.sysjobschedules where name = ?");
    try {
      if (Constant.DEBUG) {
        Tools.println("当前正在执行的语句为：" + sql.toString());
      }
      PreparedStatement pstmt=cnn.prepareStatement(sql.toString());
      pstmt.setString(1,job.name);
      pstmt.executeUpdate();
      pstmt=cnn.prepareStatement(sqls.toString());
      pstmt.setString(1,job.name);
      ResultSet rs=pstmt.executeQuery();
      rs.next();
      schedule_id = rs.getInt(1);
      // With its id now set, the schedule object is passed to the engine only when its enabled
      // value is 1.
      job.schedule_id = rs.getInt(1);
      // 启用的调度加入引擎
      if (job.enabled==1)
      Agent.getInstance().addJob(job);
    }  catch (Exception es) {
      // A failure after the id was read still returns that id, together with the error message.
      return handleException(es, result, schedule_id);
    }
    result.append("调度创建成功");
    return schedule_id;
  }

  /**
   * 方法名: jobScheduleEdit
   * 功 能: 编辑作业调度
   * 参 数:  JobscheduleInfo job : 作业调度
   * StringBuffer result 用于返回执行结果
   * 返回值: int : 是否执行成功
   */
  public int jobScheduleEdit(JobscheduleInfo job, StringBuffer result) {
    // Rewrites a schedule and refreshes its entry in the engine.
    int flag = 0;
    // The engine entry is dropped before the update and re-added below only when the update
    // succeeds with enabled 1; a disabled schedule or a failed update leaves it out of the engine.
    Agent.getInstance().deleteJob(job);
    StringBuffer sql = new StringBuffer();
    sql.append("update SYSTEM.SYSDBA.sysjobschedules set ");
    sql.append("name = ?,");
    sql.append("enabled = ").append(job.enabled).append(",");
    sql.append("freq_type = ").append(job.freq_type).append(",");
    sql.append("freq_interval = ").append(job.freq_interval).append(",");
    sql.append("freq_subday_type = ").append(job.freq_subday_type).append(",");
    sql.append("freq_subday_interval = ").append(job.freq_subday_interval).
        append(",");
    sql.append("active_start_date = '").append(job.active_start_date).append(
        "',");
    sql.append("active_end_date = '").append(job.active_end_date).append("',");
    sql.append("active_start_time = '").append(job.active_start_time).append(
        "',");
    sql.append("active_end_time = '").append(job.active_end_time).append("' ");
    // Rows are matched by schedule_id, and an edit never changes job_id.
    sql.append(" where schedule_id = ").append(job.schedule_id);
    try {
      if (Constant.DEBUG) {
        Tools.println("当前正在执行的语句为：" + sql.toString());
      }
      // The only placeholder is name; every other value is already in the SQL text.
      PreparedStatement pstmt=cnn.prepareStatement(sql.toString());
      pstmt.setString(1,job.name);
      pstmt.executeUpdate();
      if (job.enabled==1)
        Agent.getInstance().addJob(job);
    }  catch (Exception es) {
      return handleException(es, result, flag);
    }
    flag = 1;
    result.append("调度修改成功");
    return flag;
  }

  /**
   * 方法名: jobScheduleDelete
   * 功 能: 删除作业调度
   * 参 数:  JobscheduleInfo job : 作业调度
   * StringBuffer result 用于返回执行结果
   * 返回值: int : 是否执行成功
   */
  public int jobScheduleDelete(JobscheduleInfo schedule,
                               StringBuffer result) {
    // The engine is told to drop the schedule whatever its enabled value.
    int flag = 0;
    StringBuffer sql = new StringBuffer();
    sql.append("delete from SYSTEM.SYSDBA.sysjobschedules where schedule_id = ");
    sql.append(schedule.schedule_id);
    try {
      dbHandle.executeUpdate(sql.toString());
      Agent.getInstance().deleteJob(schedule);
    }  catch (Exception es) {
      return handleException(es, result, flag);
    }
    flag = 1;
    result.append("调度删除成功。");
    return flag;
  }

  /**
   * 方法名: jobScheduleSelect
   * 功 能: 查询作业调度
   * 参 数:  int job_id : 作业id
   * StringBuffer result 用于返回执行结果
   * 返回值: int : 是否执行成功
   */
  public int jobScheduleSelect(int job_id, StringBuffer result,
                               OutInSocket out) {
    // Streams all schedules of one job, after a count of them.
    int flag = 0;
    StringBuffer sql = new StringBuffer();
    sql.append("select count(*) from SYSTEM.SYSDBA.sysjobschedules where job_id = ");
    sql.append(job_id);
    StringBuffer sqls = new StringBuffer();
    sqls.append("select * from SYSTEM.SYSDBA.sysjobschedules where job_id = ");
    sqls.append(job_id);
    try {
      ResultSet rs = dbHandle.executeQuery(sql.toString());
      int count = 0;
      rs.next();
      count = rs.getInt(1);
      out.writeInt(count);
      rs = dbHandle.executeQuery(sqls.toString());
      JobscheduleInfo job = null;
      while (rs.next()) {
        job = new JobscheduleInfo();
        // 取得每条查询记录的各个字段
        job.job_id = rs.getInt("job_id");
        job.schedule_id = rs.getInt("schedule_id");
        job.name = rs.getString("name");
        job.enabled = rs.getInt("enabled");
        job.freq_type = rs.getInt("freq_type");
        job.freq_interval = rs.getInt("freq_interval");
        job.freq_subday_type = rs.getInt("freq_subday_type");
        job.freq_subday_interval = rs.getInt("freq_subday_interval");
        // Active dates are read with getDate and active times with getTime, while date_created is
        // a full timestamp.
        job.active_start_date = rs.getDate("active_start_date");
        job.active_end_date = rs.getDate("active_end_date");
        job.active_start_time = rs.getTime("active_start_time");
        job.active_end_time = rs.getTime("active_end_time");
        job.date_created = rs.getTimestamp("date_created");

        out.writeObject(job);
        out.flush();
      }
      rs.close();
    }
    catch (Exception es) {
      return handleException(es, result, flag);
    }
    flag = 1;
    result.append("调度查询成功");
    return flag;
  }
  /**
   * 方法名: jobStepCreate
   * 功 能: 创建作业步
   * 参 数:  JobstepInfo job : 作业步
   * StringBuffer result 用于返回执行结果
   * 返回值: int : 是否执行成功
   */
  public int jobStepCreate(JobstepInfo job, StringBuffer result) {
    // Inserts one step row; flag is 1 on success.
    int flag = 0;
    StringBuffer sql = new StringBuffer();
    sql.append("insert into SYSTEM.SYSDBA.sysjobsteps (").append("job_id,");
    sql.append("step_id,").append("step_name,");
    sql.append("command,").append("subsystem,");
    sql.append("on_success_action ,").append("on_success_step_id,");
    sql.append("on_fail_action ,").append("on_fail_step_id,");
    sql.append("database_name");
    sql.append(")values(").append(job.job_id).append(",").append(job.
        step_id);
    // Placeholders in order: step_name, command, subsystem, database_name. step_id is supplied by
    // the caller rather than generated here.
    sql.append(",?,?,?");
    sql.append("," + job.on_success_action).append(",");
    sql.append(job.on_success_step_id).append(",");
    sql.append(job.on_fail_action).append(",");
    sql.append(job.on_fail_step_id).append(",");
    sql.append("?)");

    try {
      if (Constant.DEBUG) {
        Tools.println("当前正在执行的语句为：" + sql.toString());
      }
      PreparedStatement pstmt=cnn.prepareStatement(sql.toString());
      pstmt.setString(1,job.step_name);
      pstmt.setString(2, job.command);
      pstmt.setString(3, job.subsystem);
      pstmt.setString(4, job.database_name);
      // Adding a step does not notify the engine; only job and schedule changes do.
      pstmt.executeUpdate();
    }
    catch (Exception es) {
      return handleException(es, result, flag);
    }
    result.append("作业步创建成功");
    flag = 1;
    return flag;
  }
  /**
   * 方法名: jobStepEdit
   * 功 能: 编辑作业步
   * 参 数:  JobstepInfo job : 作业步
   * StringBuffer result 用于返回执行结果
   * 返回值: int : 是否执行成功
   */
  public int jobStepEdit(JobstepInfo job, StringBuffer result) {
    // A step is identified by job_id plus step_id, and subsystem cannot be changed through this
    // edit.
    int flag = 0;
    StringBuffer sql = new StringBuffer();
    sql.append("update SYSTEM.SYSDBA.sysjobsteps set ").
        append("step_name = ?,");
    sql.append("command = ?,");
    sql.append("on_success_action = ").append(job.on_success_action).append(
        ",");
    sql.append("on_success_step_id = ").append(job.on_success_step_id).append(
        ",");
    sql.append("on_fail_action = ").append(job.on_fail_action).append(",");
    sql.append("on_fail_step_id = ").append(job.on_fail_step_id).append(",");
    sql.append("database_name = ?");
    sql.append(" where job_id = ").append(job.job_id).append(" and step_id = ").
        append(job.step_id);
    try {
      if (Constant.DEBUG) {
        Tools.println("当前正在执行的语句为：" + sql.toString());
      }
      PreparedStatement pstmt=cnn.prepareStatement(sql.toString());
      pstmt.setString(1,job.step_name);
      pstmt.setString(2, job.command);
      pstmt.setString(3, job.database_name);
      pstmt.executeUpdate();
    }  catch (Exception es) {
      return handleException(es, result, flag);
    }
    result.append("作业步编辑成功");
    flag = 1;
    return flag;
  }

  /**
   * 方法名: jobStepDelete
   * 功 能: 删除作业步
   * 参 数:  JobstepInfo step : 作业步
   * StringBuffer result 用于返回执行结果
   * 返回值: int : 是否执行成功
   */
  public int jobStepDelete(JobstepInfo step, StringBuffer result) {
    // Removes one step by job_id and step_id; other step rows are left unchanged.
    int flag = 0;
    StringBuffer sql = new StringBuffer();
    sql.append("delete from SYSTEM.SYSDBA.sysjobsteps where job_id = ");
    sql.append(step.job_id).append(" and step_id = ").append(step.step_id);
    try {
      dbHandle.executeUpdate(sql.toString());
    }  catch (Exception es) {
      return handleException(es, result, flag);
    }
    result.append("作业步删除成功");
    flag = 1;
    return flag;
  }
  /**
   * 方法名: jobStepSelect
   * 功 能: 查询作业步
   * 参 数:  int job_id : 作业id
   * StringBuffer result 用于返回执行结果
   * 返回值: int : 是否执行成功
   */
  public int jobStepSelect(int job_id, StringBuffer result,
                           OutInSocket out) {
    // Streams every step of one job, after a count of them.
    int flag = 0;
    StringBuffer sql = new StringBuffer();
    sql.append("select count(*) from SYSTEM.SYSDBA.sysjobsteps where job_id = ");
    sql.append(job_id);
    StringBuffer sqls = new StringBuffer();
    sqls.append("select * from SYSTEM.SYSDBA.sysjobsteps where job_id = ");
    sqls.append(job_id);
    try {
      ResultSet rs = dbHandle.executeQuery(sql.toString());
      rs.next();
      int count = rs.getInt(1);
      out.writeInt(count);
      JobstepInfo job = null;
      rs = dbHandle.executeQuery(sqls.toString());
      while (rs.next()) {
        job = new JobstepInfo();
        // 取得每条查询记录的各个字段
        job.instance_id=rs.getInt("instance_id");
        job.job_id = rs.getInt("job_id");
        job.step_id = rs.getInt("step_id");
        job.step_name = rs.getString("step_name");
        job.command = rs.getString("command");
        job.subsystem = rs.getString("subsystem");
        job.on_success_action = rs.getInt("on_success_action");
        job.on_success_step_id = rs.getInt("on_success_step_id");
        job.on_fail_action = rs.getInt("on_fail_action");
        job.on_fail_step_id = rs.getInt("on_fail_step_id");
        job.database_name = rs.getString("database_name");
        out.writeObject(job);
        out.flush();
      }
      rs.close();
    }
    catch (Exception es) {
      return handleException(es, result, flag);
    }
    flag = 1;
    result.append("作业步查询成功。");

    return flag;
  }

  /**
   * 方法名: operatorCreate
   * 功 能: 创建操作员
   * 参 数:  OperatorInfo operator : 操作员
   * StringBuffer result 用于返回执行结果
   * 返回值: int : 是否执行成功
   */
  public int operatorCreate(OperatorInfo operator, StringBuffer result) {
    // operator_id doubles as the flag: 0 on failure, the new operator's id on success.
    int operator_id = 0;
    StringBuffer sql = new StringBuffer();
    sql.append("insert into SYSTEM.SYSDBA.sysoperators(name, enabled,email_address)");
    sql.append("values(?,");
    sql.append(operator.enabled).append(",?)");
    // The id is read back from the first row returned for this name.
    StringBuffer sqls=new StringBuffer("select id from SYSTEM.SYSDBA.sysoperators where name = ?");
    try {
      if (Constant.DEBUG) {
        Tools.println("当前正在执行的语句为：" + sql.toString());
      }
      PreparedStatement pstmt=cnn.prepareStatement(sql.toString());
      pstmt.setString(1,operator.name);
      pstmt.setString(2,operator.email_address);
      pstmt.executeUpdate();
      pstmt=cnn.prepareStatement(sqls.toString());
      pstmt.setString(1,operator.name);
      ResultSet rs=pstmt.executeQuery();
      rs.next();
      operator_id = rs.getInt(1);
      operator.id = rs.getInt(1);
    } catch (Exception es) {
      // A failure after the id was read still returns that id, together with the error message.
      return handleException(es, result, operator_id);
    }
    result.append("操作员创建成功。");
    return operator_id;
  }

  /**
   * 方法名: operatorDelete
   * 功 能: 删除操作员
   * 参 数:  int id : 操作员ID
   * StringBuffer result 用于返回执行结果
   * 返回值: int : 是否执行成功
   */
  public int operatorDelete(int id, StringBuffer result) {
    // Only the sysoperators row is removed; sysnotification rows and jobs that name this operator
    // are not touched here.
    int flag = 0;
    StringBuffer sql1 = new StringBuffer();
    sql1.append("delete from SYSTEM.SYSDBA.sysoperators where id = " + id);
    try {
       dbHandle.executeUpdate(sql1.toString());
    }  catch (Exception es) {
      return handleException(es, result, flag);
    }
    flag = 1;
    result.append("操作员删除成功");
    return flag;
  }
  /**
   * 方法名: operatorEdit
   * 功 能: 编辑操作员
   * 参 数:  OperatorInfo operator : 操作员
   * StringBuffer result 用于返回执行结果
   * 返回值: int : 是否执行成功
   */
  public int operatorEdit(OperatorInfo operator, StringBuffer result) {
    // name and email_address are bound as placeholders, enabled is written into the text, and the
    // row is matched by id.
    int flag = 0;
    StringBuffer sql = new StringBuffer();
    sql.append("update SYSTEM.SYSDBA.sysoperators set ");
    sql.append("name = ?,");
    sql.append(" email_address = ?,");
    sql.append("enabled = ").append(operator.enabled);
    sql.append(" where id = ").append(operator.id);
    try {
      if (Constant.DEBUG) {
        Tools.println("当前正在执行的语句为：" + sql.toString());
      }
      PreparedStatement pstmt=cnn.prepareStatement(sql.toString());
      pstmt.setString(1,operator.name);
      pstmt.setString(2,operator.email_address);
      pstmt.executeUpdate();
    } catch (Exception es) {
      return handleException(es, result, flag);
    }
    flag = 1;
    result.append("操作员修改成功。");
    return flag;
 }
 /**
  * 方法名: operatorQuery
  * 功 能: 查询警报及其是否通知该操作员
  * 参 数:  OperatorInfo operator : 操作员
  * StringBuffer result 用于返回执行结果
  * 返回值: int : 是否执行成功
  */
 public  int operatorQuery(OperatorInfo operator,StringBuffer result,OutInSocket out){
   // Streams every alert, each marked with whether the given operator is on its notification list.
   int flag=0;
   int count=0;
   String sql="select count(*) from SYSTEM.SYSDBA.sysalerts";
   String sqls="select * from SYSTEM.SYSDBA.sysalerts";
   try {
     ResultSet rs=dbHandle.executeQuery(sql);
     rs.next();
     count=rs.getInt(1);
     rs=dbHandle.executeQuery(sqls);
     AlarmInfo alarm=null;
     out.writeInt(count);
     ResultSet opRs=null;
     // One Statement serves every per-alert lookup; by JDBC rules, each new executeQuery on it
     // closes the ResultSet it returned before.
     Statement opstmt=cnn.createStatement();
     while(rs.next()){
       alarm=new AlarmInfo();
       alarm.id=rs.getInt("id");
       alarm.name=rs.getString("name");
       alarm.message_id=rs.getInt("message_id");
       alarm.severity=rs.getInt("severity");
       alarm.enabled=rs.getInt("enabled");
       alarm.notification_message=rs.getString("notification_message");
       alarm.database_name=rs.getString("database_name");
       alarm.job_id=rs.getInt("job_id");
       alarm.members_notified=rs.getInt("members_notified");
       StringBuffer opSql=new StringBuffer();
       opSql.append("select operator_id from SYSTEM.SYSDBA.sysnotification ");
       // Example: alert 3 and operator 7 give notified true exactly when sysnotification has a row
       // with alert_id 3 and operator_id 7.
       opSql.append(" where alert_id = ").append(alarm.id);
       opSql.append(" and operator_id = ").append(operator.id);
       if (Constant.DEBUG) {
         Tools.println(opSql.toString());
       }
       opRs=opstmt.executeQuery(opSql.toString());
       if(opRs.next()){
        alarm.notified=true;
       }else{
        alarm.notified=false;
       }
       out.writeObject(alarm);
       out.flush();
     }
     // delay_between_response and description are not filled in by this listing.
     rs.close();
     if(opRs!=null)
      opRs.close();
     opstmt.close();
   } catch (Exception es) {
     return handleException(es, result, flag);
   }
   flag = 1;
   result.append("查询成功");
   return flag;
 }
  /**
   * 方法名: operatorSelect
   * 功 能: 查询操作员
   * 参 数:  无
   * StringBuffer result 用于返回执行结果
   * 返回值: int : 是否执行成功
   */
  public int operatorSelect(StringBuffer result,OutInSocket out) {
    // Streams every operator, after a count of them.
    int flag = 0;
    int count=0;
    String sql="select count(*) from SYSTEM.SYSDBA.sysoperators";
    String sqls="select * from SYSTEM.SYSDBA.sysoperators";
    try {
      ResultSet rs=dbHandle.executeQuery(sql);
      rs.next();
      count=rs.getInt(1);
      rs = dbHandle.executeQuery(sqls);
      OperatorInfo operator = null;
      out.writeInt(count);
      while (rs.next()) {
        operator = new OperatorInfo();
        operator.id = rs.getInt("id");
        operator.name = rs.getString("name");
        operator.email_address = rs.getString("email_address");
        operator.enabled = rs.getInt("enabled");
        out.writeObject(operator);
        out.flush();
      }
      rs.close();
    } catch (Exception es) {
      return handleException(es, result, flag);
    }
    flag = 1;
    result.append("查询成功");
    return flag;
 }
 /**
  * 方法名: enabledOperatorSelect
  * 功 能: 查询启用的操作员
  * 参 数:  无
  * StringBuffer result 用于返回执行结果
  * 返回值: int : 是否执行成功
  */
 public int enabledOperatorSelect(StringBuffer result,OutInSocket out) {
   // Same stream layout as operatorSelect, restricted to enabled = 1 in both the count and the
   // rows.
   int flag = 0;
   int count=0;
   String sql="select count(*) from SYSTEM.SYSDBA.sysoperators where enabled = 1";
   String sqls="select * from SYSTEM.SYSDBA.sysoperators where enabled = 1";
   try {
     ResultSet rs=dbHandle.executeQuery(sql);
     rs.next();
     count=rs.getInt(1);
     rs = dbHandle.executeQuery(sqls);
     OperatorInfo operator = null;
     out.writeInt(count);
     while (rs.next()) {
       operator = new OperatorInfo();
       operator.id = rs.getInt("id");
       operator.name = rs.getString("name");
       operator.email_address = rs.getString("email_address");
       operator.enabled = rs.getInt("enabled");
       out.writeObject(operator);
       out.flush();
     }
     rs.close();
   } catch (Exception es) {
     return handleException(es, result, flag);
   }
   flag = 1;
   result.append("查询成功");
   return flag;
 }

 /**
  * 方法名: alarmCreate
  * 功 能: 创建警报
  * 参 数:  AlarmInfo  alarminfo:警报
  * StringBuffer result 用于返回执行结果
  * 返回值: int : 是否执行成功
  */
  public int alarmCreate(AlarmInfo alarm, StringBuffer result) {
    // alarm_id doubles as the flag: 0 on failure, the new alert's id on success.
    int alarm_id = 0;
    StringBuffer sql=new StringBuffer();
    sql.append(" insert into SYSTEM.SYSDBA.sysalerts(name,message_id,severity,");
    sql.append("enabled,notification_message,database_name,");
    sql.append("job_id,members_notified,delay_between_response,description)values(");
    sql.append("?,");
    sql.append(alarm.message_id).append(",").append(alarm.severity).append(",");
    // Placeholders in order: name, notification_message, database_name, description.
    sql.append(alarm.enabled).append(",?,?,");
    sql.append(alarm.job_id).append(",").append(alarm.members_notified).append(",");
    sql.append(alarm.delay_between_response).append(",");
    sql.append("?)");
    // The id is read back from the first row returned for this name.
    StringBuffer sqls=new StringBuffer("select id from SYSTEM.SYSDBA.sysalerts where name = ?");
    try {
      if (Constant.DEBUG) {
        Tools.println("当前正在执行的语句为：" + sql.toString());
      }
      PreparedStatement pstmt=cnn.prepareStatement(sql.toString());
      pstmt.setString(1,alarm.name);
      pstmt.setString(2,alarm.notification_message);
      pstmt.setString(3,alarm.database_name);
      pstmt.setString(4,alarm.description);
      pstmt.executeUpdate();
      if (Constant.DEBUG) {
        Tools.println("当前正在执行的语句为：" + sqls.toString());
      }
      pstmt=cnn.prepareStatement(sqls.toString());
      pstmt.setString(1,alarm.name);
      ResultSet rs=pstmt.executeQuery();
      rs.next();
      alarm_id=rs.getInt(1);
      alarm.id = rs.getInt(1);
      // The alert, with its new id, is registered with the engine only when enabled is 1.
      if (alarm.enabled==1)
        add(alarm);
    } catch (Exception es) {
      return handleException(es, result, alarm_id);
    }
    result.append("警报创建成功。");
    return alarm_id;
  }
  /**
   * 方法名: alarmEdit
   * 功 能: 编辑警报
   * 参 数:  AlarmInfo  alarminfo:警报
   * StringBuffer result 用于返回执行结果
   * 返回值: int : 是否执行成功
   */
  public  int alarmEdit(AlarmInfo alarm, StringBuffer result) {
    // Updates an alert and brings the engine in line with its old and new enabled state.
    int flag=0;
    StringBuffer sql=new StringBuffer();
    sql.append("update SYSTEM.SYSDBA.sysalerts set ");
    sql.append("name = ?,");
    sql.append("message_id = ").append(alarm.message_id).append(",");
    sql.append("severity = ").append(alarm.severity).append(",");
    sql.append("enabled = ").append(alarm.enabled).append(",");
    sql.append("notification_message = ?,");
    sql.append("database_name = ?,");
    sql.append("job_id = ").append(alarm.job_id).append(",");
    sql.append("members_notified = ").append(alarm.members_notified).append(",");
    sql.append("delay_between_response = ").append(alarm.delay_between_response).append(",");
    sql.append("description = ?");
    sql.append("  where id = " + alarm.id);
    StringBuffer sqlenable=new StringBuffer();
    sqlenable.append("select enabled from SYSTEM.SYSDBA.sysalerts where id = ").append(alarm.id);
    try {
      // The stored enabled value is read before the update so it can be compared with the new one.
      ResultSet rs=dbHandle.executeQuery(sqlenable.toString());
      rs.next();
      int enabled=rs.getInt(1);
      rs.close();
      if (Constant.DEBUG) {
        Tools.println("当前正在执行的语句为：" + sql.toString());
      }
      PreparedStatement pstmt=cnn.prepareStatement(sql.toString());
      pstmt.setString(1,alarm.name);
      pstmt.setString(2,alarm.notification_message);
      pstmt.setString(3,alarm.database_name);
      pstmt.setString(4,alarm.description);
      pstmt.executeUpdate();
      // Four cases: 0 to 1 adds the alert to the engine, 1 to 0 removes it, 1 to 1 replaces it,
      // and 0 to 0 does nothing.
      if(alarm.enabled==1&&enabled==0){
         add(alarm);
      }else if(alarm.enabled==0&&enabled==1){
        delete(alarm);
      } else if (alarm.enabled == 1 && enabled == 1) {
        // An alert that stays enabled is removed and added again so the engine holds the edited
        // fields.
        delete(alarm);
        add(alarm);
      }
    } catch (Exception es) {
      return handleException(es, result, flag);
    }
    flag = 1;
    result.append("警报修改成功。");
    return flag;
  }
  /**
   * Streams every alert, including delay_between_response and description, which operatorQuery
   * leaves unset.
   */
  public int alarmSelect(StringBuffer result,OutInSocket out) {
    int flag = 0;
    int count=0;
    String sql="select count(*) from SYSTEM.SYSDBA.sysalerts";
    String sqls="select * from SYSTEM.SYSDBA.sysalerts";
    try {
      ResultSet rs=dbHandle.executeQuery(sql);
      rs.next();
      count=rs.getInt(1);
      rs = dbHandle.executeQuery(sqls);
      AlarmInfo alarm = null;
      out.writeInt(count);
      while (rs.next()) {
        alarm = new AlarmInfo();
        alarm.id = rs.getInt("id");
        alarm.name = rs.getString("name");
        alarm.message_id = rs.getInt("message_id");
        alarm.severity = rs.getInt("severity");
        alarm.enabled = rs.getInt("enabled");
        alarm.notification_message = rs.getString("notification_message");
        alarm.database_name = rs.getString("database_name");
        alarm.job_id = rs.getInt("job_id");
        alarm.members_notified = rs.getInt("members_notified");
        alarm.delay_between_response = rs.getInt("delay_between_response");
        alarm.description = rs.getString("description");
        out.writeObject(alarm);
        out.flush();
      }
      rs.close();
    }catch (Exception es) {
      return handleException(es, result, flag);
    }
    flag = 1;
    result.append("查询成功");
    return flag;
  }

  /**
   * 方法名: alarmDelete
   * 功 能: 删除警报
   * 参 数:  AlarmInfo  alarminfo:警报
   * StringBuffer result 用于返回执行结果
   * 返回值: int : 是否执行成功
   */
  public int alarmDelete(AlarmInfo alarm,StringBuffer result){
    // Removes an alert and its notification rows, and drops it from the engine when the payload
    // says it is enabled.
    int flag=0;
    StringBuffer sql1=new StringBuffer();
    sql1.append("delete from SYSTEM.SYSDBA.sysalerts where id = ").append(alarm.id);
    StringBuffer sql2=new StringBuffer();
    sql2.append("delete from SYSTEM.SYSDBA.sysnotification where alert_id = ").append(alarm.id);
    try {
      // Notification rows are removed first, then the alert. The engine check uses the enabled
      // value sent by the client, not the stored one.
      dbHandle.executeUpdate(sql2.toString());
      dbHandle.executeUpdate(sql1.toString());
      if (alarm.enabled ==1)
        delete(alarm );
   }  catch (Exception es) {
     return handleException(es, result, flag);
   }
   flag = 1;
   result.append("警报删除成功");
   return flag;
 }
 /**
  * Alert counterpart of add(int): registers the alert with the Agent.
  */
 public void add(AlarmInfo alarm){
   Agent.getInstance().addAlarm(alarm);
 }
 /**
  * Removes the alert from the Agent.
  */
 public void delete(AlarmInfo alarm){
   Agent.getInstance().deleteAlarm(alarm);
 }
 /**
  * 方法名: notifyCreate
  * 功 能: 创建通知
  * 参 数:  Notification  note:通知
  * StringBuffer result 用于返回执行结果
  * 返回值: int : 是否执行成功
  */
 public int notifyCreate(Notification note, StringBuffer result) {
    // Inserts one alert and operator pairing, with both ids written straight into the SQL text.
    int flag = 0;
    StringBuffer sql=new StringBuffer();
    sql.append("insert into SYSTEM.SYSDBA.sysnotification(alert_id, operator_id)");
    sql.append(" values(").append(note.alert_id).append(",");
    sql.append(note.operator_id).append(")");
    try {
       dbHandle.executeUpdate(sql.toString());
     } catch (Exception es) {
       return handleException(es, result, flag);
    }
   result.append("通知创建成功");
   flag = 1;
   return flag;
 }
 /**
  * Removes one pairing, matched on both alert_id and operator_id.
  */
 public int notifyDelete(Notification note, StringBuffer result) {
    int flag = 0;
    StringBuffer sql = new StringBuffer();
    sql.append("delete from SYSTEM.SYSDBA.sysnotification where alert_id = ");
    sql.append(note.alert_id);
    sql.append(" and operator_id = ").append(note.operator_id);
    try {
       dbHandle.executeUpdate(sql.toString());
     } catch (Exception es) {
       return handleException(es, result, flag);
    }
   flag = 1;
   result.append("通知删除成功");
   return flag;
 }
 /**
  * Every row of the alert gets the sent operator_id. Example: alert 5 with operators 2 and 3,
  * edited with (5, 7), leaves two rows of (5, 7).
  */
 public int notifyEdit(Notification note, StringBuffer result) {
    int flag = 0;
    StringBuffer sql = new StringBuffer();
    sql.append("update SYSTEM.SYSDBA.sysnotification set ");
    sql.append("alert_id = ").append(note.alert_id).append(",");
    sql.append("operator_id = ").append(note.operator_id);
    sql.append(" where alert_id = ").append(note.alert_id);
    try {
       dbHandle.executeUpdate(sql.toString());
     } catch (Exception es) {
       return handleException(es, result, flag);
    }
   flag = 1;
   result.append("通知修改成功。" );
   return flag;
 }
 /**
  * Streams the notification pairs of one alert, after a count of them.
  */
 public int notifySelect(int alarm_id,StringBuffer result,OutInSocket out) {
    int flag = 0;
    int count=0;
    StringBuffer sql=new StringBuffer();
    sql.append("select count(*) from SYSTEM.SYSDBA.sysnotification where alert_id = ").append(alarm_id);
    StringBuffer sqls=new StringBuffer();
    sqls.append("select * from SYSTEM.SYSDBA.sysnotification where alert_id = ").append(alarm_id);
    try {
      ResultSet rs=dbHandle.executeQuery(sql.toString());
      rs.next();
      count=rs.getInt(1);
      rs = dbHandle.executeQuery(sqls.toString());
      Notification note = null;
      out.writeInt(count);
      while (rs.next()) {
        note = new Notification();
        note.alert_id = rs.getInt("alert_id");
        note.operator_id = rs.getInt("operator_id");
        out.writeObject(note);
        out.flush();
      }
      rs.close();
    } catch (Exception es) {
      return handleException(es, result, flag);
    }
    flag = 1;
    result.append("查询成功");
    return flag;
 }
 /**
  * Overload with no filter: streams every job, including version_number.
  */
 public int  jobSelect(StringBuffer result, OutInSocket out) {
   int flag = 0;
   int count = 0;
   StringBuffer sql = new StringBuffer();
   sql.append("select count(*) from SYSTEM.SYSDBA.sysjobs");
   StringBuffer sqls = new StringBuffer();
   sqls.append("select * from SYSTEM.SYSDBA.sysjobs");
   try {
     ResultSet rs = dbHandle.executeQuery(sql.toString());
     rs.next();
     count = rs.getInt(1);
     rs = dbHandle.executeQuery(sqls.toString());
     JobbaseInfo job = null;
     out.writeInt(count);
     while (rs.next()) {
       job = new JobbaseInfo();
       // 取得每条查询记录的各个字段
       job.job_id = rs.getInt("job_id");
       job.type = rs.getString("type");
       job.name = rs.getString("name");
       job.originating_server = rs.getString("originating_server");
       job.enabled = rs.getInt("enabled");
       job.description = rs.getString("description");
       job.owner_sid = rs.getString("owner_sid");
       job.notify_level_email = rs.getInt("notify_level_email");
       job.operator_id = rs.getInt("operator_id");
       job.delete_level = rs.getInt("delete_level");
       job.output_file_name = rs.getString("output_file_name");
       job.add_into_file = rs.getInt("add_into_file");
       job.start_step_id = rs.getInt("start_step_id");
       job.date_modified = rs.getTimestamp("date_modified");
       job.date_created = rs.getTimestamp("date_created");
       job.version_number = rs.getInt("version_number");
       out.writeObject(job);
       out.flush();
     }
     rs.close();
   } catch (Exception es) {
     return handleException(es, result, flag);
   }
   flag = 1;
   result.append("查询成功");
   return flag;
}
 /**
  * Streams the jobs whose type is not equal to the given one. Under standard SQL comparison, rows
  * with a NULL type match neither = nor !=, so they are left out.
  */
 public int jobTypeSelect(String type, StringBuffer result, OutInSocket out) {
    int flag = 0;
    int count = 0;
    StringBuffer sql = new StringBuffer();
    sql.append("select count(*) from SYSTEM.SYSDBA.sysjobs where type != ?");

    StringBuffer sqls = new StringBuffer();
    sqls.append("select * from SYSTEM.SYSDBA.sysjobs where type != ?");

    try {

      // The debug print shows only the row query.
      if (Constant.DEBUG) {
        Tools.println(sqls.toString());
      }
      PreparedStatement pstmt = cnn.prepareStatement(sql.toString());
      pstmt.setString(1, type);
      ResultSet rs = pstmt.executeQuery();
      rs.next();
      count = rs.getInt(1);
      pstmt = cnn.prepareStatement(sqls.toString());
      pstmt.setString(1, type);
      rs = pstmt.executeQuery();
      JobbaseInfo job = null;
      out.writeInt(count);
      while (rs.next()) {
        job = new JobbaseInfo();
        // 取得每条查询记录的各个字段
        job.job_id = rs.getInt("job_id");
        job.type = rs.getString("type");
        job.name = rs.getString("name");
        job.originating_server = rs.getString("originating_server");
        job.enabled = rs.getInt("enabled");
        job.description = rs.getString("description");
        job.owner_sid = rs.getString("owner_sid");
        job.notify_level_email = rs.getInt("notify_level_email");
        job.operator_id = rs.getInt("operator_id");
        job.delete_level = rs.getInt("delete_level");
        job.output_file_name = rs.getString("output_file_name");
        job.add_into_file = rs.getInt("add_into_file");
        job.start_step_id = rs.getInt("start_step_id");
        job.date_modified = rs.getTimestamp("date_modified");
        job.date_created = rs.getTimestamp("date_created");
        job.version_number = rs.getInt("version_number");
        out.writeObject(job);
        out.flush();
      }
      if(rs!=null)
        rs.close();
    } catch (Exception es) {
      return handleException(es, result, flag);
    }
    flag = 1;
    result.append("查询成功");
    return flag;
  }
  /**
   * Lists the jobs that name this operator and whose notify_level_email is above Notify.NEVER,
   * meaning jobs set to notify that operator.
   */
  public int jobSelect(int id, StringBuffer result,OutInSocket out){
   int flag=0;
   int count=0;
   StringBuffer sql=new StringBuffer();
   sql.append("select count(*) from SYSTEM.SYSDBA.sysjobs");
   sql.append(" where operator_id = ").append(id);
   // Notify.NEVER is appended as text, and the same filter is repeated in the row query so the
   // count matches the rows.
   sql.append(" and notify_level_email >").append(Notify.NEVER);
   StringBuffer sqls = new StringBuffer();
   sqls.append("select * from SYSTEM.SYSDBA.sysjobs");
   sqls.append(" where operator_id = ").append(id);
   sqls.append(" and notify_level_email >").append(Notify.NEVER);
   try {
     ResultSet rs = dbHandle.executeQuery(sql.toString());
     rs.next();
     count = rs.getInt(1);
     rs = dbHandle.executeQuery(sqls.toString());
     JobbaseInfo job = null;
     out.writeInt(count);
      while (rs.next()) {
        job = new JobbaseInfo();
        // 取得每条查询记录的各个字段
        job.job_id = rs.getInt("job_id");
        job.type = rs.getString("type");
        job.name = rs.getString("name");
        job.originating_server = rs.getString("originating_server");
        job.enabled = rs.getInt("enabled");
        job.description = rs.getString("description");
        job.owner_sid = rs.getString("owner_sid");
        job.notify_level_email = rs.getInt("notify_level_email");
        job.operator_id = rs.getInt("operator_id");
        job.delete_level = rs.getInt("delete_level");
        job.output_file_name = rs.getString("output_file_name");
        job.add_into_file = rs.getInt("add_into_file");
        job.start_step_id = rs.getInt("start_step_id");
        job.date_modified = rs.getTimestamp("date_modified");
        job.date_created = rs.getTimestamp("date_created");
        job.version_number = rs.getInt("version_number");
       out.writeObject(job);
       out.flush();
     }
     rs.close();
   } catch (Exception es) {
     return handleException(es, result, flag);
   }
   flag = 1;
   result.append("查询成功");
   return flag;
 }
  /**
   * Streams every device row (id, name, type, dev_desc), after a count of them.
   */
  public int deviceSelect(StringBuffer result,OutInSocket out ){
    int flag = 0;
    int count=0;
    String sql="select count(*) from SYSTEM.SYSDBA.sysdevices";
    String sqls="select * from SYSTEM.SYSDBA.sysdevices";
    try {
      ResultSet rs=dbHandle.executeQuery(sql);
      rs.next();
      count=rs.getInt(1);
      rs = dbHandle.executeQuery(sqls);
      DeviceInfo device = null;
      out.writeInt(count);
      while (rs.next()) {
        device = new DeviceInfo();
        device.id = rs.getInt("id");
        device.name = rs.getString("name");
        device.type = rs.getInt("type");
        device.dev_desc = rs.getString("dev_desc");
        out.writeObject(device);
        out.flush();
      }
      rs.close();
    } catch (Exception es) {
      return handleException(es, result, flag);
    }
    flag = 1;
    result.append("查询成功");
    return flag;
  }
  /**
   * Streams every backup row, after a count of them; bak_time is read as a string.
   */
  public int backupSelect(StringBuffer result,OutInSocket out){
    int flag = 0;
    int count=0;
    String sql="select count(*) from SYSTEM.SYSDBA.sysbackups";
    String sqls="select * from SYSTEM.SYSDBA.sysbackups";
    try {
      ResultSet rs=dbHandle.executeQuery(sql);
      rs.next();
      count=rs.getInt(1);
      rs = dbHandle.executeQuery(sqls);
      BackupInfo backup = null;
      out.writeInt(count);
      while (rs.next()) {
        backup = new BackupInfo();
        backup.id = rs.getInt("id");
        backup.base_id = rs.getInt("base_id");
        backup.name = rs.getString("name");
        backup.type = rs.getInt("type");
        backup.dev_id = rs.getInt("dev_id");
        backup.bak_dbid = rs.getInt("bak_dbid");
        backup.bak_time = rs.getString("bak_time");
        backup.bak_level = rs.getInt("bak_level");
        out.writeObject(backup);
        out.flush();
      }
      rs.close();
    } catch (Exception es) {
      return handleException(es, result, flag);
    }
    flag = 1;
    result.append("查询成功");
    return flag;
  }
  // 异常处理
  private int handleException(Exception es, StringBuffer result, int flag) {
    // Logs the exception, appends its message to the reply text and returns the flag unchanged, so
    // each caller decides the failure code the client sees.
    Tools.printException(es);
    result.append(es.getMessage());
    return flag;
  }


  /**
   * Writes the end of every reply: the int flag, then the StringBuffer as an object. Write errors
   * are ignored, so the connection and socket are still released.
   */
  private void sendResult(int flag, Object result, OutInSocket socket) {
    try {
      socket.writeInt(flag);
      socket.writeObject(result);
      socket.flush();
    }
    catch (Exception es) {}
    // 客户端已断开时也要释放连接
    releaseRequest(socket);
  }

  // 释放配置库连接并关闭socket
  private void releaseRequest(OutInSocket socket) {
    // Frees the pooled connection first; a failure there is logged and the socket is still closed.
    try {
      closeConnection();
    }
    catch (Exception es) {
      Tools.printException(es);
    }
    closeSocket(socket);
  }

  /**
   * Closes quietly: this is used on error and cleanup paths, where a second failure has nothing
   * left to report.
   */
  private void closeSocket(OutInSocket socket) {
    try {
      socket.close();
    }
    catch (Exception es) {}
  }

  /**
   * Stores a pooled connection in cnn and points dbHandle at it. Each call must be paired with
   * closeConnection for the same request, because the next call overwrites cnn.
   */
  private void openConnection() throws Exception {
    cnn=dbPool.getConnection();
    dbHandle.setConnection(cnn);
  }

  /**
   * Closes the handle before returning cnn to the pool; cnn still refers to the returned
   * connection until the next openConnection.
   */
  private void closeConnection() throws Exception {
    dbHandle.close();
    dbPool.freeConnection(cnn);
  }


}
