/*
 * A single process-wide object creates and wires together ActiveJob, JobInfoEdition and
 * AlarmEngine. It starts them in setup and stops them in stop, and setupDone makes repeat calls of
 * either one do nothing. Other code reaches schedules and alarms through its delegating methods.
 * It also starts job runs: alarm-triggered runs always, timed runs only while their schedule is
 * still cached in ActiveJob. exit stops everything and then ends the JVM with status 1.
 */
package com.dm.agent.serv;

import com.dm.agent.object.AlarmInfo;
import com.dm.agent.object.JobInfo;
import com.dm.agent.serv.job.JobexecuteEngine;
import com.dm.agent.util.Tools;

public final class Agent
{

	//私有的实例类变量
	private static Agent instance = new Agent();

	//代理的组成成员
	private ActiveJob activeJob = null;			//调度控制类
	private AlarmEngine alarmEngine = null;		//警报控制类
	private JobInfoEdition jobInfoEdition = null;	//作业类
	/**
	 * Set to true only after all three services have been started, and cleared by stop.
	 */
	private boolean setupDone = false;			//是否已进行初始化

	// 代理是否启动
	public boolean isSetup()
	{
		return setupDone;
	}

	private Agent()
	{
	}

	//代理工厂
	public static Agent getInstance()
	{
		return instance;
	}
	//返回调度类
	public ActiveJob getActiveJobs()
	{
		return activeJob;
	}

	//代理服务启动
	public void setup()
	{
		//已经启动了的话,再启动就没有效果
		if(setupDone)
		{
			return;
		}

		// New instances are created on each setup that follows a stop, because stop sets these
		// fields to null.
		activeJob = new ActiveJob();			//调度控制类实例化
		jobInfoEdition = new JobInfoEdition();		//作业类实例化
		alarmEngine = new AlarmEngine();		//警报控制类实例化

		//作业管理控制服务开启
		jobInfoEdition.startJobEngine();
		//警报管理控制服务开启
		alarmEngine.login();
		//调度管理服务开启
		activeJob.startActiveJob();

		// If startActiveJob calls exit, setupDone is still false at that point, so stop returns at
		// once and the JVM ends.
		setupDone = true;
	}

	//删除一个作业
	public void deleteJob(int job_id)
	{
		// The delegating methods need activeJob or alarmEngine, which are null before setup and
		// after stop.
		activeJob.deletingJob(job_id);
	}

	//撤消一个调度
	public void deleteJob(JobInfo job)
	{
		activeJob.deletingJob(job);
	}

	//为一个作业添加调度
	public void addJob(int job_id)
	{
		activeJob.addingJob(job_id);
	}

	//启动一个调度
	public void addJob(JobInfo job)
	{
		activeJob.addingJob(job);
	}

	//添加一个警报
	public void addAlarm(AlarmInfo alarm)
	{
		alarmEngine.addAlarm(alarm);
	}

	//删除一个警报
	public void deleteAlarm(AlarmInfo alarm)
	{
		alarmEngine.deleteAlarm(alarm);
	}

	//启动响应警报的作业
	public void startAlertJob(int job_id)
	{
		JobexecuteEngine engine = null;
		try
		{
			//初始化执行对象
			engine = new JobexecuteEngine(job_id);
		}
		catch (Exception eq)
		{
			Tools.println(eq.getMessage());
			return ;
		}

		//开启执行操作
		engine.start();

		StringBuffer message = new StringBuffer("警报作业：");
		message.append(job_id).append(" 启动");
		Tools.println(message);
	}

	/**
	 * Starts a run only if the schedule is still in ActiveJob's cache, so a schedule removed from
	 * the cache does not run.
	 */
	public void startTimeJob(JobInfo job)
	{
		//判断是否是此代理上的调度
		if (!containsSchedule(job))
			return;
		JobexecuteEngine engine = null;
		try
		{
			//初始化执行对象
			engine = new JobexecuteEngine(job.job_id);
		}
		catch (Exception eq)
		{
			Tools.println(eq.getMessage());
			return ;
		}

		//开启执行操作
		engine.start();

		StringBuffer message = new StringBuffer("作业：");
		message.append(job.job_id).append(" 启动");
		Tools.println(message);
	}

	private boolean containsSchedule(JobInfo job)
	{
		// Returns false before setup and after stop; otherwise it scans the cache linearly by
		// schedule_id.
		if (activeJob != null && activeJob.jobInfo != null)
		{
			for (int i = 0; i<activeJob.jobInfo.size(); i++)
			{
				int schedule_id = ( (JobInfo)activeJob.jobInfo.elementAt(i)).
								   schedule_id;
				if (schedule_id == job.schedule_id)
					return true;
			}
			return false;
		}
		else
		{
			return false;
		}
	}

	//停止代理服务
	public void stop()
	{
		//代理还没启动，无法停止
		if(!setupDone)
		{
			return;
		}
		//停止jobInfoEdition服务
		if(jobInfoEdition!=null)
		{
			jobInfoEdition.stop();
			jobInfoEdition.stopJobEngine();
			jobInfoEdition = null;
		}
		//停止警报服务
		if(alarmEngine!=null)
		{
			alarmEngine.logout();	//停止警报服务
			alarmEngine=null;
		}
		//停止调度服务
		if(activeJob!=null)
		{
			activeJob.stopActiveJob();
			activeJob=null;
		}
		//将是否启动标志设为未启动
		setupDone=false;
	}

	//退出代理服务
	public void exit()
	{
		Tools.println("代理服务退出");
		stop();
		// The exit status is 1 in every case.
		System.exit(1);
	}

}
