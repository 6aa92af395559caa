/*
 * Holds one job schedule and runs it by timer: scheduleSetup queues a one-shot JobRun at
 * next_schedule_datetime on a Timer created on first use. When the task fires, the agent starts
 * the job and then handles the next timing schedule for the same object.
 */
package com.dm.agent.object;

import com.dm.agent.serv.Agent;
import com.dm.agent.util.Tools;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @title  JobInfo
 * @category  类描述 该类描述作业的执行计划，并负责其定时启动
 *
 */
public class JobInfo
{
    public  int   schedule_id;// 执行计划的编号
    public  int   job_id; // 作业的编号
    public  int   freq_type;    // 执行频率类型
    public  int   freq_interval;    // 执行频率间隔
    public  int   freq_subday_type; //以小时、分钟或秒为频度单位
    public  int   freq_subday_interval; //在计划期限内的执行间隔
    public Date active_start_date;  //设定计划的开始日
    public Date active_end_date;        //设定计划的终止日
    public Time active_start_time;  //设定在开始日之内计划的开始时间
    public Time active_end_time;        //设定在开始日之内计划的终止时间
    public Timestamp  last_schedule_datetime;// 上一次调度时间
    public Timestamp  next_schedule_datetime;// 下一次调度时间
    // 只有加入调度时才创建定时器线程
    Timer time;
    public  JobInfo()
    {

    }
    public void scheduleSetup(){
        Tools.println("作业号为 "+job_id+" 的作业， 下一次启动时间为："+next_schedule_datetime.toString());
        // After scheduleStop the cancelled Timer is kept in this field, so a later scheduleSetup
        // throws IllegalStateException; a next_schedule_datetime already in the past runs the task
        // at once.
        if(time==null)
            time=new Timer();
        time.schedule(new JobRun(this),next_schedule_datetime);
    }
    public void scheduleStop(){
        if(time!=null)
            time.cancel();
    }
    class JobRun extends TimerTask {
        JobInfo job;
        public JobRun(JobInfo job){
            this.job=job;
         }
        public void run(){
            // Runs on the Timer thread, not on the thread that called scheduleSetup.
            Agent.getInstance().startTimeJob(job);
            Agent.getInstance().getActiveJobs().nextTimingSchedule(job);
        }
    }
}
