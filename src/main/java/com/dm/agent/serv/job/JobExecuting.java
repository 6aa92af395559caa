/*
 * Runs the actions that follow a job run, as the job's settings ask. sendMessage is the entry
 * point. It counts the run as successful when no step result equals ValueReturn.FAILED. It then
 * sends mail to the operator if notify_level_email matches, writes the output file if a name is
 * set, and deletes the job if delete_level matches. The mail body and the file content both come
 * from the message buffer, so the buffer must hold the run's text before sendMessage is called.
 * Deletion runs last, and each action catches and logs its own failure, so one failure does not
 * stop the actions after it.
 */
package com.dm.agent.serv.job;

import com.dm.agent.object.JobbaseInfo;
import com.dm.agent.serv.Agent;
import com.dm.agent.util.DBHandle;
import com.dm.agent.util.EmailSending;
import com.dm.agent.util.Notify;
import com.dm.agent.util.Tools;

import java.io.FileWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * 正在执行的作业：执行结束后按作业的设置发送邮件、写输出文件、删除作业
 */
public class JobExecuting extends JobbaseInfo
{
  //作业执行的信息
  public StringBuffer message = new StringBuffer();
  //最后执行的作业步
  public int end_step_id;
  //下一个要执行的作业步
  public int next_step_id;
  //作业是否已被删除
  public boolean isDeleted = false;
  //数据库操作句柄
  private DBHandle dbHandle;

  /**
   * The handle supplies the connection for the operator lookup and for each deletion.
   */
  public JobExecuting(DBHandle dbHandle)
  {
    this.dbHandle = dbHandle;
  }

  /**
   * 根据作业步的结果发送邮件、写输出文件、删除作业
   * @param stepResults 每个执行过的作业步的结果
   */
  public void sendMessage(Vector stepResults)
  {
    // A null or empty list means no step ran, so no mail is sent, no file is written and the job
    // is not deleted.
    if(stepResults == null || stepResults.size() == 0)
      return;
    // contains compares with equals, so the boxed FAILED matches any element of equal value. For
    // example, results [succeeded, FAILED] give false.
    boolean succeeded = !stepResults.contains(new Integer(ValueReturn.FAILED));
    if(isNotified(notify_level_email, succeeded))
      sendEmail();
    if(output_file_name != null && output_file_name.trim().length() > 0)
      writeOutputFile();
    if(isNotified(delete_level, succeeded))
      deleteJob();
  }

  //按Notify的代码判断是否需要处理
  private boolean isNotified(int level, boolean succeeded)
  {
    // COMPLETED acts on both outcomes, SUCCEEDED only on success and FAILED only on failure. Any
    // other level returns false, so nothing is done.
    return level == Notify.COMPLETED
        || (level == Notify.SUCCEEDED && succeeded)
        || (level == Notify.FAILED && !succeeded);
  }

  //发送邮件给作业的操作员
  private void sendEmail()
  {
    try
    {
      // Only an enabled operator with this id gives a row. If the operator is missing or disabled,
      // no mail is sent and nothing is logged.
      PreparedStatement pstmt = dbHandle.getConnection().prepareStatement(
          "select email_address from SYSTEM.SYSDBA.sysoperators where id = ? and enabled = 1");
      pstmt.setInt(1, operator_id);
      ResultSet rs = pstmt.executeQuery();
      // Only the first row is used, even if several rows match.
      if(rs.next())
        EmailSending.send(rs.getString(1), message.toString());
      pstmt.close();
    }catch(Exception es)
    {
      // Logged rather than rethrown, so the output file and the deletion still run after a mail
      // error.
      Tools.printException(es);
      Tools.println("作业 " + job_id + " 的邮件发送失败：" + es.getMessage());
    }
  }

  //写输出文件，add_into_file为1时追加
  private void writeOutputFile()
  {
    try
    {
      // A value of 1 appends to an existing file; any other value replaces the file's content.
      FileWriter writer = new FileWriter(output_file_name, add_into_file == 1);
      writer.write(message.toString());
      writer.close();
    }catch(Exception es)
    {
      Tools.printException(es);
      Tools.println("作业 " + job_id + " 的输出文件写入失败：" + es.getMessage());
    }
  }

  //删除作业及其历史记录、作业步、调度
  private void deleteJob()
  {
    // Rows that reference the job go first and the sysjobs row goes last.
    String tables[] = {"sysjobhistory", "sysjobsteps", "sysjobschedules", "sysjobs"};
    try
    {
      // Each delete runs as its own statement. If one throws, the rows already deleted stay
      // deleted, and the agent call and isDeleted are skipped.
      for(int i = 0; i < tables.length; i++)
      {
        PreparedStatement pstmt = dbHandle.getConnection().prepareStatement(
            "delete from SYSTEM.SYSDBA." + tables[i] + " where job_id = ?");
        pstmt.setInt(1, job_id);
        pstmt.executeUpdate();
        pstmt.close();
      }
      // Also drops the job from the agent singleton, once the database rows are gone.
      Agent.getInstance().deleteJob(job_id);
      // Set only after every table's delete and the agent call have succeeded.
      isDeleted = true;
      Tools.println("作业 " + job_id + " 已被删除");
    }catch(Exception es)
    {
      Tools.printException(es);
      Tools.println("作业 " + job_id + " 删除失败：" + es.getMessage());
    }
  }
}
