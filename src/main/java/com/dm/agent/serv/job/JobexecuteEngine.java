/*
 * Runs one stored job on its own thread. The constructor loads the job's sysjobs row into a
 * JobExecuting object over a pooled connection. run then loads the steps from sysjobsteps, runs
 * them through executingJob over a second connection opened as the job owner, and writes a summary
 * row to sysjobhistory. Each executed step adds its outcome to stepResults, which run passes to
 * job.sendMessage and scans to pick the job-level status. The constructor's cnn and dbHandle are
 * shared by every query here and are released at the end of run.
 */
package com.dm.agent.serv.job;

import com.dm.agent.serv.Agent;
import com.dm.agent.serv.Owner;
import com.dm.agent.util.AgentParams;
import com.dm.agent.util.Constant;
import com.dm.agent.util.DBConnectionManager;
import com.dm.agent.util.DBHandle;
import com.dm.agent.util.Tools;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

public class JobexecuteEngine extends Thread
{
  //用于处理执行作业的类
  JobExecuting job;
  //作业步
  private Jobstep[] jobsteps;
  //连接
  Connection cnn = null;
  //数据库帮助
  DBHandle dbHandle = new DBHandle();
  //连接池
  DBConnectionManager dbPool = DBConnectionManager.getInstance();
  //主机名
  String hostName;
  //保存作业步结果
  private Vector stepResults = new Vector();
  /**
   * 从sysjobs表中取得相关信息，设置到JobExecuting对象中
   * @param job_id int类型，表示该作业的标识
   * @throws Exception
   */
  public JobexecuteEngine(int job_id) throws Exception {
    // When no row matches job_id, nothing is thrown and the job fields keep their defaults, so
    // start_step_id stays 0.
    try
    {
     
      //取得主机名
      setHostName();
      //从连接池中获得连接
      cnn = dbPool.getConnection();
      //设置dbHandle的连接为cnn;
      dbHandle.setConnection(cnn);
      job = new JobExecuting(dbHandle);
      job.job_id = job_id;
      //取得sysjobs表中的数据
      StringBuffer sql = new StringBuffer();
      sql.append("select name ,owner_sid,owner_pwd,start_step_id,output_file_name,");
      sql.append("operator_id,notify_level_email,delete_level,");
      sql.append("add_into_file ");
      // job_id is an int, so it is appended without quoting.
      sql.append(" from SYSTEM.SYSDBA.sysjobs where job_id = ").append(job.job_id);
      if(Constant.DEBUG)
        Tools.println("当前要执行的语句为："+sql.toString());
      ResultSet rs = dbHandle.executeQuery(sql.toString());

      //将表中的数据设置到当前的任务对象中
      if (rs.next()) {
        job.name = rs.getString("name");
        job.start_step_id =rs.getInt("start_step_id");
        job.output_file_name = rs.getString("output_file_name");
        job.owner_sid = rs.getString("owner_sid");
        // The owner password is stored as bytes and turned into text by Owner.getRead;
        // executingJob uses it to log in as the owner.
        byte [] code = rs.getBytes("owner_pwd");
        job.owner_pwd = Owner.getRead(code);
        if(Constant.DEBUG)
          Tools.println("   "+job.owner_pwd.length());
        job.notify_level_email = rs.getInt("notify_level_email");
        job.delete_level = rs.getInt("delete_level");
        job.add_into_file = rs.getInt("add_into_file");
        job.operator_id = rs.getInt("operator_id");

        job.message.append("作业名为："+job.name+"\n");
        rs.close();
      }else{
        if(Constant.DEBUG)
          Tools.println("该作业已被删除，不需要执行");
      }
    	
    }catch(Exception ex)
    {
      Tools.printException(ex);
      // Only the message is carried into the new exception; the original stack trace is just
      // printed.
      throw new Exception(ex.getMessage());
    }
  }
  /**
   * 从作业步系统表中获得当前作业的作业步（数组类型）
   * @param job_id int 作业标识
   * @throws Exception 
   */
  public void getJobstepArray(int job_id)throws Exception
  {
    // The array is sized by the highest step id, so each step sits at step_id-1 and a deleted
    // step leaves a null gap. With zero steps jobsteps stays null, which run treats as nothing
    // to do.
    StringBuffer sql = new StringBuffer();
    //尽可能少的取得相应的数据，所以先取得最大的作业步号
    sql.append("select max(step_id) from SYSTEM.SYSDBA.sysjobsteps where job_id = ");
    sql.append(job_id);
    ResultSet rs = dbHandle.executeQuery(sql.toString());
    int rowCount = 0;
    // max over no rows is SQL NULL, which getInt returns as 0, so a job without steps returns here
    // and leaves jobsteps null.
    if(rs.next()) rowCount = rs.getInt(1);
    if(rowCount == 0) return;
    
    //创建作业步数组
    StringBuffer sqlString = new StringBuffer();
    sqlString.append("select * from SYSTEM.SYSDBA.sysjobsteps where job_id = ");
    sqlString.append(job_id);
    rs = dbHandle.executeQuery(sqlString.toString());
    // With steps 1, 2 and 4, max is 4, so the array has length 4 and index 2 stays null.
    jobsteps = new Jobstep[rowCount];
    //保存数据
    int i =0;
    while(rs.next())
    {
      // Step 1 lands at index 0, which lets executeStep look a step up by step_id-1.
      i = rs.getInt("step_id") - 1;
      jobsteps[i] = new Jobstep();

      // A true flag marks the step as runnable; stopCurrentJobstep clears it.
      jobsteps[i].flag = true;
      jobsteps[i].job_id = rs.getInt("job_id");
      jobsteps[i].step_id = rs.getInt("step_id");
      jobsteps[i].step_name = rs.getString("step_name");
      jobsteps[i].command = rs.getString("command");
      jobsteps[i].subsystem = rs.getString("subsystem");
      jobsteps[i].on_success_action = rs.getInt("on_success_action");
      jobsteps[i].on_success_step_id = rs.getInt("on_success_step_id");
      jobsteps[i].on_fail_action = rs.getInt("on_fail_action");
      jobsteps[i].on_fail_step_id = rs.getInt("on_fail_step_id");
      jobsteps[i].database_name = rs.getString("database_name");
    }
    try
    {
      rs.close();
    }catch(Exception es)
    {
      Tools.printException(es);
    }
  }
  /**
   * 执行该作业的作业步
   * @throws Exception
   */
  public void executingJob()throws Exception
  {
    //建立与所有者之间的连接
    Connection jobConn = null;
    try
    {
      // Step statements run with the owner's rights, not with the agent connection.
      jobConn = dbPool.getConnection(
          AgentParams.getInstance().getServerUrl(),
          job.owner_sid,
          job.owner_pwd);
    }catch(Exception es)
    {
      Tools.printException(es);
      jobConn = null;
    }
    if(jobConn == null)
    {
        StringBuffer message =new StringBuffer("用户").append(job.owner_sid);
        message.append("由于某种原因无法连接数据库,");
        message.append("\n代理服务将自动禁用该用户的所有作业");
        message.append("\n该用户可以在JManager中重新启用作业");
        Tools.println(message.toString());
        //禁用该用户的所有作业
        disableOwnerJobs(job.owner_sid);
        
        job.message.append(message).append("\n");
        // 作业没有执行，记为失败
        stepResults.add(new Integer(ValueReturn.FAILED));
        return;
    }
    if(jobsteps == null||jobsteps.length<1) return;   //如果该作业没有作业步，直接返回
    //从start_step开始执行作业步，根据作业步的结果可能会跳到其他的作业步
    //作业步的执行位置
    int start = job.start_step_id;
    // The loop bound caps how many steps run, so a jump cycle such as 1→2→1 with 2 steps stops
    // after 2 executions.
    for(int i = 0; i < jobsteps.length; i ++)
    {
      // A start id outside 1..length ends the job, for example the default start of 0.
      if( start > jobsteps.length  || start<=0 ) break;
      //记录每一次执行到的作业步id
      job.end_step_id = start;
      int next = executeStep(jobConn,start);		   //按job.start_step_id从数组中执行该作业步
      // Next id 0 means the step's action was to stop; with 4 steps a next id of 5 also ends the
      // job.
      if(next == 0||next>jobsteps.length) break;                  //成功或失败都执行完
      job.next_step_id = next;               //则start_step为下一个作业步
      start = job.next_step_id;
    }    
    //关闭连接
    try
    {
      //释放连接回连接池
      dbPool.freeConnection(job.owner_sid,jobConn);
      jobConn = null;
    }catch(Exception es)
    {
      Tools.printException(es);
    }
  }
  /**
   * 备份文件重名时，用别名加当前时间替换语句中的目标备份文件名
   * @param sql String 备份语句
   * @return String 替换后的语句
   */
  private String renameBackupTarget(String sql)
  {
    //取得别名
    int idx1 = sql.indexOf("('");
    // Expects text like ('alias','target',... . The target 'bak1' with alias 'db1' becomes
    // db1_<current millis>. replace replaces every occurrence of the old name in the statement.
    int idx2 = sql.indexOf("','");
    int idx3 = sql.indexOf("',",idx2+3);
    // oldString is the second quoted argument; idx2+3 skips the three separator characters.
    String oldString = sql.substring(idx2+3,idx3);
    //用新的备份文件名替换原来的备份文件名
    String newString = sql.substring(idx1+2,idx2) + "_" + System.currentTimeMillis();

    return sql.replace(oldString,newString);
  }
  /**
   * 执行作业步中的SQL
   * @param step_id int 作业步编号
   * @return int 表示下一个作业步的ID
   */
  private int executeStep(Connection jobConn,int step_id) throws Exception{
    //通过jobsteps[step_id-1]取得step_id对应的作业步对象
    // Skipped, deleted or empty steps move on to step_id+1 with no history row and no entry in
    // stepResults.
    if(jobsteps[step_id-1] == null) return step_id+1;
    // After stopCurrentJobstep every flag is false, so any later step is skipped here.
    boolean flag = jobsteps[step_id-1].flag;
    if(!flag) return step_id+1;
    
    String sqls = jobsteps[step_id-1].command;   //得到该作业步的语句
    if(sqls ==null||sqls.trim().length() == 0)
      return step_id+1;

    long startTime = 0;
    long endTime = 0;
    StringBuffer resultMessage = new StringBuffer();
    int runState = ValueReturn.SUCCESS ;

    StringBuffer start_timestring = new StringBuffer(Tools.getCurrentDatetime());
    String type = null;
    try{
    	// The first marker found sets the label, so a command holding both backup markers is
    	// labelled incremental.
    	if(sqls.indexOf(Constant.INCR_BAK_STRING)>=0)
      {
    		type = "增量备份";
      }
      else if(sqls.indexOf(Constant.FULL_BAK_STRING)>=0)
      {
        type = "完全备份";
      }
      else if(sqls.indexOf(Constant.CHECK_CONSISTENCY_STRING)>=0)
      {
        type = "一致性检查";
      }
      else if(sqls.indexOf(Constant.DB_ORGANIZE_STRING)>=0)
      {
        type = "数据重组";
      }
      else if(sqls.indexOf(Constant.UPDATE_STATISTIC_STRING)>=0)
      {
        type = "统计更新";
      }
      else
      {
      	type =String.valueOf(step_id);
      }

      startTime = System.currentTimeMillis();
      // For backup, check, reorganise and statistics commands this is the first column of the
      // query's first row; otherwise it is ValueReturn.OTHER.
      int resultValue = jobsteps[step_id-1].executeSQLs(jobConn);                 //执行该作业步命令
      endTime = System.currentTimeMillis();
      if(sqls.indexOf(Constant.INCR_BAK_STRING)>=0)
      {
        //当备份操作的时候，取得相应的别名
        while(BackupErrorInfo.getErrorInfo(resultValue).equals("备份数据失败,备份文件重名"))
        {
        	//备份文件名重名，则用sql中的目标备份文件名+当前时间
          jobsteps[step_id-1].command = renameBackupTarget(jobsteps[step_id-1].command); 
        	startTime = System.currentTimeMillis();
        	//执行备份语句
          resultValue= jobsteps[step_id-1].executeSQLs(jobConn); 
          endTime = System.currentTimeMillis();
        }
        resultMessage.append(BackupErrorInfo.getErrorInfo(resultValue)).append("\n");
      }
      else if(sqls.indexOf(Constant.FULL_BAK_STRING)>=0)
      {
        //当备份操作的时候，取得相应的别名
        while(BackupErrorInfo.getErrorInfo(resultValue).equals("备份数据失败,备份文件重名"))
        {
          //备份文件名重名，则用sql中的目标备份文件名+当前时间
          jobsteps[step_id-1].command = renameBackupTarget(jobsteps[step_id-1].command); 
          startTime = System.currentTimeMillis();
          //执行备份语句
          resultValue= jobsteps[step_id-1].executeSQLs(jobConn); 
          endTime = System.currentTimeMillis();
        }
        resultMessage.append(BackupErrorInfo.getErrorInfo(resultValue)).append("\n");
      }
      else if(sqls.indexOf(Constant.CHECK_CONSISTENCY_STRING)>=0)
      {
        // Only 1 counts as consistent; any other code, including OTHER, is reported as
        // inconsistent.
        if(resultValue == 1)
          resultMessage.append("数据库处于一致性状态").append("\n");
        else
          resultMessage.append("数据库处于不一致状态").append("\n");
      }
      else if(sqls.indexOf(Constant.DB_ORGANIZE_STRING)>=0)
      {
        if(resultValue == 1)
          resultMessage.append("数据重组成功").append("\n");
        else
          resultMessage.append("数据重组失败").append("\n");
      }
      else if(sqls.indexOf(Constant.UPDATE_STATISTIC_STRING)>=0)
      {
        if(resultValue == 1)
          resultMessage.append("统计更新成功").append("\n");
        else
          resultMessage.append("统计更新失败").append("\n");
      }
      // runState stays SUCCESS whenever no exception escapes, whatever resultValue was; only a
      // thrown exception yields FAILED.
      resultMessage.append("作业步 ").append(type).append(" 执行完毕");
    } catch(Exception e)
    {
      Tools.printException(e);
      endTime = System.currentTimeMillis();
      runState = ValueReturn.FAILED;
      resultMessage.append("作业步 ").append(type).append(" 执行失败。");
      // 执行出错得到原因
      resultMessage.append("\n原因是：").append(e.getMessage());
      
      // The failure path writes its own history row and returns early, so its text reaches
      // sysjobhistory but is not appended to job.message.
      this.recordHistory(
          job.job_id,
          step_id,
          runState,
          endTime - startTime,
          resultMessage.toString(),
          start_timestring.toString());
      return jobsteps[step_id-1].decision_making(runState);
    }finally
    {
      // This runs on both paths, so every step that got past the skip checks adds exactly one
      // entry.
      stepResults.add(new Integer(runState));
    }
    
    job.message.append(resultMessage).append("\n");

    this.recordHistory(
        job.job_id,
        step_id,
        runState,
        endTime - startTime,
        resultMessage.toString(),
        start_timestring.toString());
    // decision_making picks the success or failure route for the next step id.
    return jobsteps[step_id-1].decision_making(runState);
  }
  //中断所有作业步的执行
  public void stopCurrentJobstep(int step_id){
    // Only the flags change, so a step already executing finishes and the steps after it are
    // skipped.
    for (int i=0;i<jobsteps.length ;i++)
    {
      if(jobsteps[i] != null)
        jobsteps[i].flag = false;
    }
    return;
  }
  //取得主机名
  public void setHostName() {
    InetAddress inadd = null;
    try {
      inadd = InetAddress.getLocalHost();
      hostName = inadd.getHostName();
    }catch(Exception e) {
      Tools.printException(e);
      // This fallback name goes into the server column of every history row.
      hostName = "Unknown";
    }
  }
  /**
   * 向sysjobhistory表中增加一条执行记录
   * @param job_id 作业标识
   * @param step_id 作业步标识
   * @param runState 结果标识：成功，失败，或别的
   * @param time 运行时间
   * @param resultMessage 提示效果信息
   */
  public void recordHistory(int job_id,
                            int step_id,
                            int runState,
                            long time,
                            String resultMessage,
                            String startdatetime){

    // The cut happens before quotes are doubled, so a message with quotes can still exceed
    // MESSAGE_MAX_LENGTH characters in the statement.
    if (resultMessage.length() >Constant.MESSAGE_MAX_LENGTH)
        resultMessage  = resultMessage.substring(0,Constant.MESSAGE_MAX_LENGTH);
    // The end date is the moment of recording, not the step's end time.
    String run_datetime = Tools.getCurrentDatetime();
    StringBuffer sql = new StringBuffer();
    sql.append("insert into SYSTEM.SYSDBA.sysjobhistory(");
    sql.append("job_id ,step_id ,message,run_status, run_start_date,run_end_date, run_duration, server )");
    sql.append("values(");
    sql.append(job_id).append(",");
    sql.append(step_id).append(",'");
    //转义单引号，防止信息中的引号破坏语句
    sql.append(resultMessage.replace("'", "''")).append("',");
    sql.append(runState).append(",'");
    sql.append(startdatetime).append("','");
    sql.append(run_datetime).append("',");
    sql.append(time).append(",'");
    sql.append(hostName).append("')");
    try {
      if(Constant.DEBUG)
        Tools.println("当前正在执行的语句为："+sql.toString());
      // A failed insert is only logged, so a lost history row never stops the job.
      dbHandle.executeUpdate(sql.toString());
    }catch(Exception es) {
      Tools.printException(es);
      Tools.println("更新记录失败. ");
    }
  }
  /**
   * 取得作业的执行结果，记录并发送email
   */
  public void run()
  {
    //得到系统的当前时间，用来得到作业执行花费的时间
    long startTime = System.currentTimeMillis();
    long endTime = 0;
    StringBuffer resultMessage = new StringBuffer();

    // Results from an earlier run are cleared so the job status reflects this run only.
    stepResults.removeAllElements();
    String jobstarttime = Tools.getCurrentDatetime();
    try
    {
      getJobstepArray(job.job_id);
      
      // The return still runs the finally block, so sendMessage is called with an empty
      // stepResults, but no history row is written.
      if(jobsteps == null)
      {
      	releaseResources();
      	return;
      }
      
      job.message.append("作业开始时间：").append(jobstarttime).append("\n");
      //执行作业
      executingJob();

      endTime = System.currentTimeMillis();
      resultMessage.append("作业执行完毕\n");
    }catch(Exception e)
    {
      Tools.printException(e);
      Tools.println(e.getMessage());
      resultMessage.append("作业执行失败\n");

      endTime = System.currentTimeMillis();
    }finally{
      //判断该作业是否需要邮件通知
      job.sendMessage(stepResults);
    }

    // end_step_id is the last step id the loop attempted, not necessarily the last one that
    // succeeded.
    resultMessage.append("开始作业步为：").append(job.start_step_id);
    resultMessage.append("  最后执行的作业步为：").append(job.end_step_id);

    job.message.append(resultMessage).append("\n");

    String jobendtime = Tools.getCurrentDatetime();
    job.message.append("作业结束时间：").append(jobendtime).append("\n");
    //如果该作业已经被删除则不需要记录到sysjobhistory中
    if(!job.isDeleted)
    {
      // Any FAILED entry marks the job FAILED, so [1,0,1] gives FAILED and an empty list gives
      // SUCCESS; the row uses step_id 0 to stand for the whole job.
      int runState = ValueReturn.SUCCESS;
      for(int i = 0; i <stepResults.size(); i ++)
      {
        if( ((Integer)stepResults.get(i)).intValue() == ValueReturn.FAILED)
        {
          runState = ValueReturn.FAILED;
          break;
        }
      }
      //记录作业的执行结果
      recordHistory(
          job.job_id,
          0,
          runState,
          (endTime-startTime),
          job.message.toString(),
          jobstarttime);
    }
    Tools.println("作业 "+job.job_id+" 运行结束");
    //释放资源
    releaseResources();
    
  }

  /**
   * 禁用某用户的所有作业
   * @param owner
   */
  private void disableOwnerJobs(String owner)
  {
  	//首先删除所有的作业
  	StringBuffer sql=new StringBuffer();
  	sql.append("select job_id from SYSTEM.SYSDBA.sysjobs where owner_sid = ");
  	// Quotes in the owner name are doubled so the literal stays intact.
  	sql.append("'").append(String.valueOf(owner).replace("'", "''")).append("'");
  	if(Constant.DEBUG)
      Tools.println("当前要执行的语句为："+sql.toString());
    try
    {
      Statement st=cnn.createStatement();
      ResultSet rs = st.executeQuery(sql.toString());
      int jobid = 0;
      //删除所有的作业
      while(rs.next())
      {
        jobid=rs.getInt(1);
        // Every job of this owner, the current one included, is removed from the agent.
        Agent.getInstance().deleteJob(jobid);
      }
      // The jobs are then disabled in the table so they stay off until an operator enables them
      // again.
      sql=new StringBuffer("update SYSTEM.SYSDBA.sysjobs set enabled = 0 where owner_sid=");
      sql.append("'").append(String.valueOf(owner).replace("'", "''")).append("'");
      st.executeUpdate(sql.toString());
      if(rs!=null)
        rs.close();
      st.close();
    }catch(Exception es)
    {
      Tools.printException(es);
    }
  }
  
  /**
   * Both references are nulled after release, so a second call skips them.
   */
  private void releaseResources()
  {
  	    //释放资源回连接池
    try
    {
      if(cnn != null){
        dbPool.freeConnection(cnn);
        cnn = null;
      }
      if(dbHandle != null){
        dbHandle.close();
        dbHandle = null;
      }
      //显示释放作业步数组
      jobsteps = null;
    }catch(Exception es)
    {
      Tools.printException(es);
    }
  }

}
