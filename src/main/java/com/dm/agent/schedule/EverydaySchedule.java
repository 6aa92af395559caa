/*
 * Schedules a job every freq_interval days, counted from active_start_date and bounded by
 * active_end_date. getCurrent finds the first run not before now, and getNext finds the run after
 * last_schedule_datetime. Both use DaySchedule for the runs inside one day and return null for
 * days past the end date.
 */
package com.dm.agent.schedule;

import com.dm.agent.object.JobInfo;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class EverydaySchedule implements Schedule {
	JobInfo job ;
	
	public EverydaySchedule(JobInfo job)
	{
		this.job = job;
	}
	
	@Override
	public Timestamp getNext() {
		Timestamp time = DaySchedule.getNext(job);
		if(time!=null)
		{
			return time;
		}
		else
		{
			// No run is left on the last run's day, so step freq_interval days from that date and
			// use the first run time; a last run on day 10 with interval 3 gives day 13 at
			// active_start_time.
			Date next = new Date(job.last_schedule_datetime.getTime());
			addDays(next,job.freq_interval);
			if(THandle.CompareDate(next, job.active_end_date)>0)
			{
				return null;
			}
			else 
				return THandle.getDatetime(next, job.active_start_time);
		}
	}
	
	/**
	 * 从开始日期起按间隔天数推进，找到不早于今天的第一个执行时间
	 */
	@Override
	public Timestamp getCurrent() {
		 Date nowdate = THandle.currentDate();
		 Time nowtime = THandle.currentTime();
		 
		 //检查今天是否满足开始时间条件
		 Date start = new Date(job.active_start_date.getTime());
		 // Walks the start date forward in steps of freq_interval until it reaches or passes
		 // today, so it only ever lands on cycle days.
		 int flag = THandle.CompareDate(start, nowdate);
		 while(flag<0)
		 {
			 THandle.addDay(start,job.freq_interval);
			 flag = THandle.CompareDate(start, nowdate);
		 }
		 //如果当前的日期已经不在执行日期之内，则返回null
		 if(THandle.CompareDate(start, job.active_end_date)>0)
		 {
			 return null;
		 }
		 else
		 {
			 if(flag==0)
			 {
				 Timestamp stamp = DaySchedule.getCurrent(job, start, nowtime);
				 if(stamp!=null)
				 {
					 return stamp;
				 }
				 else
				 {
					 //如果在当前的一天内没有查找到合适的时间，则往下一天的开始时间循环
					 THandle.addDay(start, job.freq_interval);
					 //判断是否也不在最后一天
					 if(THandle.CompareDate(start, job.active_end_date)>0)
					 {
						 return null;
					 }
					 else
					 {
						 // Midnight lets every run of that later cycle day count.
						 stamp = DaySchedule.getCurrent(job, start, THandle.ZERO_CLOCK);
						 return stamp;
					 }
				 }
			 }
			 else if (flag>0)
			 {
				 //已经是之后的了，则判断任务执行时间范围即可
				 Timestamp stamp = DaySchedule.getCurrent(job, start, THandle.ZERO_CLOCK);
				 return stamp;
			 }
		 }
		return null;
	}
	
	private void addDays(Date date ,int interval)
	{
		THandle.addDay(date, interval);
	}
	
}
