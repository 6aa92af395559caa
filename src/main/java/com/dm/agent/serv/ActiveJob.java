/*
 * Loads enabled, unexpired job schedules from the database and turns each one into a Schedule
 * through ScheduleFactory. It caches the JobInfo objects that yield a timestamp in the jobInfo
 * Vector and arms each with scheduleSetup. startActiveJob must run first: it takes a pooled
 * connection in the calling thread, then starts this thread, whose run does the initial load and
 * returns the connection. Later additions, removals and re-arming after a run go through
 * synchronized methods that share jobInfo and the single cnn/dbHandle pair. stopActiveJob stops
 * every cached schedule, empties the cache and closes any connection still held.
 */
package com.dm.agent.serv;

import com.dm.agent.object.JobInfo;
import com.dm.agent.schedule.Schedule;
import com.dm.agent.schedule.ScheduleFactory;
import com.dm.agent.util.Constant;
import com.dm.agent.util.DBConnectionManager;
import com.dm.agent.util.DBHandle;
import com.dm.agent.util.Tools;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * Runs as a thread only for the initial load: run returns as soon as getJobs finishes.
 */
public class ActiveJob extends Thread
{
     //数据库连接管理
     DBConnectionManager dbPool = DBConnectionManager.getInstance();
     //数据库连接
     Connection cnn;
     //数据库操作对象
     DBHandle dbHandle = new DBHandle();
     //存放有效的JobInfo对象
     Vector jobInfo = new Vector(10,5);

     //启动工作的调度
     public void startActiveJob()
     {
          //连接数据库
          try
          {
               // connect stores the pooled connection in cnn and hands it to dbHandle. getJobs
               // then uses that one connection both for the outer query through dbHandle and for
               // the per-row lookups through cnn.
               connect();
          }
          catch(Exception es)
          {
                    Tools.printException(es);
          }
          //如果连接数据库失败，则退出代理服务
          if (cnn==null)
          {
               // cnn stays null if the pool returned none or connect threw. In that case the whole
               // agent is shut down through Agent.exit, which ends the JVM.
               Tools.println("无法连接数据库, 作业调度服务退出");
               //退出代理服务
               Agent.getInstance().exit();
               return;
          }
          // The priority has to be set before start, which launches run on a new thread.
          // startActiveJob therefore returns before any schedule is cached.
          setPriority(Constant.THREAD_PRIORITY);
          start();
     }

     //线程入口
     public void run()
     {
          getJobs();
     }

     //获取目前适合于调度的作业
     public void  getJobs()
     {
          try
          {
               //取出系统中处于开启状态的作业
               StringBuffer sql = new StringBuffer();
               sql.append("select * from SYSTEM.SYSDBA.sysjobschedules where");
               sql.append(" enabled = 1");
               // The end date is compared as a quoted literal against the current date, so
               // schedules whose end date has passed are never loaded.
               sql.append(" and active_end_date >= '");
               sql.append(Tools.getCurrentDate()).append("'");

               ResultSet rs = dbHandle.executeQuery(sql.toString());
               while(rs.next())
               {
                    //满足条件时添加这个调度到缓冲表中
                    //判断 sysjobs的enable状态，若处于禁用状态，不加入cache
                    StringBuffer sqlen= new StringBuffer();
                    sqlen.append("select enabled from SYSTEM.SYSDBA.sysjobs");
                    sqlen.append(" where job_id = ").append(rs.getInt("job_id"));

                    // A separate Statement is used for each row's job lookup while the outer
                    // result set is still being read.
                    Statement ss = cnn.createStatement();
                    ResultSet rse = ss.executeQuery(sqlen.toString());
                    // A schedule whose sysjobs row is absent counts as disabled.
                    int enabled = rse.next() ? rse.getInt("enabled") : 0;
                    rse.close();
                    ss.close();

                    // A schedule is cached only when both its own row and its job's sysjobs row
                    // are enabled.
                    if(enabled == 0)
                       continue;

                    JobInfo job = new JobInfo();
                    job.schedule_id = rs.getInt("schedule_id");
                    job.job_id = rs.getInt("job_id");
                    job.freq_type = rs.getInt("freq_type");
                    job.freq_interval = rs.getInt("freq_interval");
                    job.freq_subday_type = rs.getInt("freq_subday_type");
                    job.freq_subday_interval = rs.getInt("freq_subday_interval");
                    job.active_start_date = rs.getDate("active_start_date");
                    job.active_end_date = rs.getDate("active_end_date");
                    job.active_start_time = rs.getTime("active_start_time");
                    job.active_end_time = rs.getTime("active_end_time");

                    //将调度添加到缓冲表中
                    addJob(job);
                    job = null;
               }
               rs.close();
               // release closes dbHandle, returns cnn to the pool and sets cnn to null. Later
               // database work has to call connect again.
               this.release();

          }
          catch(Exception es)
          {
               Tools.printException(es);
               Tools.println(es.getMessage());

          }
     }

     //默认的添加调度(即由用户提交作业时、代理必须从作业开始日期进行设置)
     public synchronized  void addJob(JobInfo job)
     {
          // Only a schedule whose Schedule yields a timestamp from getCurrent is cached and armed.
          // If the factory returns null, or getCurrent does, the job is dropped without any
          // message.
          Timestamp stamp = null;
          Schedule schedule = ScheduleFactory.create(job);
          if(schedule!=null)
               stamp = schedule.getCurrent();
          if(stamp!=null)
               ExecuteSchedule(job,stamp);


     }

     //管理员开启一个处于disable状态的作业时，则这个作业相应的调度资格必须加入
     public synchronized  void addingJob(int job_id)
     {
          // Re-reads only this job's enabled, unexpired schedules. Unlike getJobs, it does not
          // check sysjobs.enabled here.
          try
          {
               //读取指定job的调度资格
               StringBuffer sql = new StringBuffer();
               sql.append("select * from SYSTEM.SYSDBA.sysjobschedules where");
               sql.append(" enabled = 1");
               sql.append(" and active_end_date >= ");
               sql.append("'").append(Tools.getCurrentDate()).append("'");
               sql.append(" and job_id = ").append(job_id);

               // Takes a fresh pooled connection into the shared cnn field, which release hands
               // back after the rows are read.
               connect();
               ResultSet rs = dbHandle.executeQuery(sql.toString());
               while(rs.next())
               {
                    JobInfo job = new JobInfo();
                    job.schedule_id = rs.getInt("schedule_id");
                    job.job_id = rs.getInt("job_id");
                    job.freq_type = rs.getInt("freq_type");
                    job.freq_interval = rs.getInt("freq_interval");
                    job.freq_subday_type = rs.getInt("freq_subday_type");
                    job.freq_subday_interval = rs.getInt("freq_subday_interval");
                    job.active_start_date = rs.getDate("active_start_date");
                    job.active_end_date = rs.getDate("active_end_date");
                    job.active_start_time = rs.getTime("active_start_time");
                    job.active_end_time = rs.getTime("active_end_time");

                    //将调度添加到缓冲表中
                    addJob(job);
               }
               rs.close();
               release();

          }
          catch(Exception es)
          {
               Tools.println(es.getMessage());
               Tools.printException(es);
          }

     }



     //管理员开启一个处于disable状态的调度时，则这个作业相应的调度资格必须加入：
     public synchronized void  addingJob(JobInfo job)
     {

          try
          {
               //对sysjobs 表的enabled进行检测
               StringBuffer sqlen= new StringBuffer();
               sqlen.append("select enabled from SYSTEM.SYSDBA.sysjobs");
               sqlen.append(" where job_id = ").append(job.job_id);
               connect();
               ResultSet rs = dbHandle.executeQuery(sqlen.toString());
               // The result of next is not checked. If the job has no sysjobs row, getInt throws,
               // the catch logs it, and the schedule is not added.
               rs.next();
               int enabled = rs.getInt("enabled");
               rs.close();
               // Any value other than 1 leaves the schedule out of the cache.
               if(enabled==1)
                    addJob(job);
               release();
          }
          catch(Exception es)
          {
               Tools.println(es.getMessage());
               Tools.printException(es);
          }

     }

     //管理员禁用一个调度、或修改调度时，则相应的调度资格必须撤消
     public synchronized void  deletingJob(JobInfo job)
     {
          // Matches by schedule_id rather than by object, so the argument may be a different
          // JobInfo from the cached one. The cached object is the one stopped, and only the first
          // match is removed.
          JobInfo formaljob = null;
          //取出缓冲表中所有的jobInfo对象逐一比较schedule_id，碰到了就直接停止他的调度
          for(int i = 0; i < jobInfo.size(); i++)
          {
               formaljob = (JobInfo)jobInfo.elementAt(i);
               if(formaljob.schedule_id == job.schedule_id)
               {
                    formaljob.scheduleStop();		//停止调度

                    StringBuffer message = new StringBuffer();
                    message.append("作业号为 ").append(job.job_id).append( " 的作业, ");
                    message.append("调度号为 ").append(job.schedule_id).append( " 的调度,");
                    message.append("被取消调度资格。");
                    Tools.println(message.toString());

                    jobInfo.removeElementAt(i);                //从缓冲表中删掉
                    break;
               }
          }
     }

     //管理员禁用一个作业或删除一个作业时，则这个作业相应的调度资格必须撤消
     public synchronized void  deletingJob(int job_id)
     {
          // Removes every cached schedule of the job, since one job can have several. Example:
          // with [A1, A2, B] and job A, index 0 removes A1 and i-- rechecks index 0, which now
          // holds A2. That is removed too, leaving [B].
          JobInfo formaljob = null;
          for(int i = 0; i < jobInfo.size(); i++)
          {
               formaljob = (JobInfo)jobInfo.elementAt(i);

               if(job_id == formaljob.job_id)
               {
                    //停止其调度
                    formaljob.scheduleStop();

                    StringBuffer message = new StringBuffer();
                    message.append("作业号为 ").append(formaljob.job_id).append( " 的作业, ");
                    message.append("调度号为 ").append(formaljob.schedule_id).append( " 的调度,");
                    message.append("被取消调度资格。");
                    Tools.println(message.toString());


                    jobInfo.removeElementAt(i);
                    //删除后后续元素前移，需重新检查当前位置
                    i--;
               }
          }
     }

     //开启本次调度，并完成进入本次调度的设置
     public void ExecuteSchedule(JobInfo job, Timestamp stamp)
     {
          // Not synchronized itself; in this class it is called only from the synchronized addJob.
          jobInfo.addElement(job);								//添加到缓冲表

          if(Constant.DEBUG)
          Tools.println("缓冲区迎来了新的调度，它的调度号为：" + job.schedule_id);

          // last and next get separate copies of stamp's millisecond value, so the two fields
          // never share one object with each other or with the Schedule.
          job.last_schedule_datetime = new Timestamp(stamp.getTime());
          job.next_schedule_datetime = new Timestamp(stamp.getTime());
          job.scheduleSetup();
     }

     //从连接池获取连接
     private void connect() throws Exception
     {
          // Overwrites the shared cnn field that release later returns to the pool.
          cnn = dbPool.getConnection();
          dbHandle.setConnection(cnn);
     }

     //释放连接到连接池
     private void release() throws Exception
     {
          dbHandle.close();
          dbPool.freeConnection(cnn);
          // Setting cnn to null lets stopActiveJob skip closing a connection already handed back
          // to the pool.
          cnn = null;
     }

     //本次调度完成后，设置该调度的下一次调度；没有下一次时从缓冲表中删掉
     public synchronized void nextTimingSchedule(JobInfo formaljob)
     {
          // Finds the cached entry by schedule_id. If none matches, i ends equal to size, so a
          // schedule already removed, for example by deletingJob, is not re-armed.
          int i;
          for(i = 0; i < jobInfo.size(); i++)
          {
               int id = ((JobInfo)jobInfo.elementAt(i)).schedule_id;
               if(id == formaljob.schedule_id)
                    break;
          }
          if(i < jobInfo.size())
          {
               JobInfo job = (JobInfo)jobInfo.elementAt(i);
               // Works on the cached JobInfo, not on the argument.
               Timestamp newstamp = getNextScheduleTimestamp(job);
               // A null next time means the schedule has no further runs, so its entry leaves the
               // cache.
               if(newstamp == null)
                    jobInfo.removeElementAt(i);
               if(newstamp != null)
               {
                    // Re-arms the schedule in the same way as ExecuteSchedule, with both times set
                    // to the new stamp.
                    job.last_schedule_datetime = new Timestamp(newstamp.getTime());
                    job.next_schedule_datetime = new Timestamp(newstamp.getTime());
                    job.scheduleSetup();
               }
          }
     }

     //获取下一次调度的时间
     public Timestamp getNextScheduleTimestamp(JobInfo job)
     {
          Timestamp stamp = null;
          // A new Schedule is built from the job's current fields on every call.
          Schedule schedule = ScheduleFactory.create(job);
          if(schedule != null)
               stamp = schedule.getNext();
          return stamp;
     }

     //停止所有调度并关闭数据库连接
     public void stopActiveJob()
     {
          if(jobInfo != null)
          {
               for(int i = 0; i < jobInfo.size(); i++)
               {
                    JobInfo job = (JobInfo)jobInfo.elementAt(i);
                    job.scheduleStop();

                    if(Constant.DEBUG)
                    {
                         StringBuffer message = new StringBuffer();
                         message.append("作业号为 ").append(job.job_id).append( " 的作业, ");
                         message.append("调度号为 ").append(job.schedule_id).append( " 的调度,");
                         message.append("被取消调度资格。");
                         Tools.println(message.toString());
                    }
               }
               jobInfo.removeAllElements();
               // Once jobInfo is null, a repeat call skips this block, and Agent.containsSchedule
               // reports false for every schedule.
               jobInfo = null;
          }
          try
          {
               if(dbHandle != null)
                    dbHandle.close();
               // cnn is normally already null after release. It is closed directly here, not
               // through the pool, only when a connection is still held.
               if(cnn != null)
                    cnn.close();
               cnn = null;
               dbHandle = null;
          }
          catch(Exception es)
          {
               Tools.printException(es);
          }
     }
}
