package com.dm.agent.schedule;

import com.dm.agent.object.JobInfo;
import com.dm.agent.util.Everyday;
import com.dm.agent.util.Frequency;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class DaySchedule {

	private DaySchedule() {
	}
	
	
	/**
	 * Returns the first run today at or after nowtime, or null when none is left today.
	 * freq_subday_type APPOINTED means once a day, MINUTE every N minutes and HOUR every N hours.
	 */
	public static Timestamp getCurrent(JobInfo job,Date nowdate,Time nowtime)
	{
		
		if(job.freq_type ==Frequency.ONCE||job.freq_subday_type == Everyday.APPOINTED)
		{
			//每天只执行一次：当前时间不晚于开始时间时，返回当天的开始时刻
			if( THandle.CompareTime(job.active_start_time, nowtime)>=0)
			{
				return THandle.getDatetime(nowdate, job.active_start_time);
			}
		}
		else if(job.freq_subday_type==Everyday.MINUTE||job.freq_subday_type==Everyday.HOUR)
		{
			//对于每天多次执行，需要在快结束时间之前，但还要在最后一次时间之后
			if(THandle.CompareTime(nowtime, job.active_end_time)>0)
			{
				//如果当前时间比快结束时刻还晚，则跳过该循环，直接到下一天
				return null;
			}
			int flag = THandle.CompareTime(nowtime, job.active_start_time);
			if(flag<=0)
			{
				//如果当前时间比开始快始时刻还早(或者是同一个时刻)，则返回第一次执行的时刻
				return THandle.getDatetime(nowdate, job.active_start_time);
			}
			else if(flag>0)
			{
				// Copy, because addTime changes its argument in place and must not move the job's
				// start time.
				Time start = new Time(job.active_start_time.getTime());
				// Steps by the interval until a slot is not before nowtime. For example, start
				// 08:00, 15 minutes and now 08:20 give 08:30. The interval must be positive for
				// this loop to end. A slot a day or more after the start has wrapped past
				// midnight, so none is left today.
				while(flag>0 && start.getTime()-job.active_start_time.getTime()<THandle.DAY_NUM)
				{
					addTime(start,job.freq_subday_type,job.freq_subday_interval);
					flag = THandle.CompareTime(nowtime, start);
				}
				//在最后判断下此时间是否超过快结束时间
				if(flag>0||THandle.CompareTime(start, job.active_end_time)>0)
				{
					return null;
				}
				else
				{
					//反之返回正确的值
					return THandle.getDatetime(nowdate, start);
				}
			}
		}
		return null;
	}
	
	/**
	 * 获取同一天内的下一个执行时间，不存在时返回null
	 */
	public static Timestamp getNext(JobInfo job )
	{
		//同一天的可能性	
		if(job.freq_subday_type==Everyday.MINUTE||job.freq_subday_type==Everyday.HOUR)
		{
			//对于一次一天的任务，这里不用考虑
			Timestamp last = new Timestamp(job.last_schedule_datetime.getTime());
			// The end-time check is inclusive: last run 09:45, step 15 minutes and end 10:00 still
			// yield 10:00. A run past midnight is not on the same day.
			addTime(last,job.freq_subday_type,job.freq_subday_interval);
			Time lastTime = new Time(last.getTime());
			if(THandle.CompareDate(new Date(last.getTime()), new Date(job.last_schedule_datetime.getTime()))==0
					&& THandle.CompareTime(lastTime, job.active_end_time)<=0)
			{
				return last;
			}
		}
		//其他情况直接按照天一直添加就可以了
		return null;
		
	}
	
	public static void addTime(Timestamp time ,int subday_type,int interval )
	{
		if(subday_type==Everyday.MINUTE)
		{
			THandle.addMinute(time, interval);
		}
		else if (subday_type==Everyday.HOUR)
		{
			THandle.addHour(time, interval);
		}
	}	
	public static void addTime(Time time ,int subday_type,int interval )
	{
		if(subday_type==Everyday.MINUTE)
		{
			THandle.addMinute(time, interval);
		}
		else if (subday_type==Everyday.HOUR)
		{
			THandle.addHour(time, interval);
		}
	}
	
}
