/*
 * Schedules a job on weekdays chosen by the decimal digits of freq_interval, from the units digit
 * for Monday to the millions digit for Sunday, within active_start_date and active_end_date.
 * getCurrent checks today, or the later start date, and then searches forward with
 * nextMatchingWeekday. getNext first tries another run on the last run's day through DaySchedule.
 * Dates past active_end_date give null.
 */
package com.dm.agent.schedule;

import com.dm.agent.object.JobInfo;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class WeekSchedule implements Schedule {

	private JobInfo job;
	
	public WeekSchedule(JobInfo job)
	{
		this.job = job;
	}
	
	@Override
	public Timestamp getNext() {
		//每周跟每月的差别其实不大，就是添加天数的时候，因为每个月大小不一不好计算而已。
		//每周的可以简单按照完全向量计算。
		
		Timestamp last = DaySchedule.getNext(job);
		if(last!=null)
		{
			return last;
		}
		
		Date startDate = new Date(job.last_schedule_datetime.getTime());
		int weekday = this.weekdayOf(startDate);
		
		return nextMatchingWeekday(job,weekday, startDate);
	}

	@Override
	public Timestamp getCurrent() {
		 if(job.freq_interval<=0)
		 {
			 return null;
		 }
		 
		 Date currdate = THandle.currentDate();
		 if(THandle.CompareDate(currdate, job.active_end_date)>0)
		 {
			 return null;
		 }
		 
		 Date nowdate = THandle.currentDate();
		 Time starttime = THandle.currentTime();
		 Date startdate = new Date(job.active_start_date.getTime());

		 int flag = THandle.CompareDate(startdate, nowdate);
		 if(flag<0)
		 {
			 startdate = nowdate;
		 }
		 else if(flag >0)
		 {
			 starttime = THandle.ZERO_CLOCK;
		 }
		 //跳过最后一个有效时间不对的情况
		 if(THandle.CompareDate(startdate, job.active_end_date)>0)
		 {
			 return null;
		 }
		 
		 int num = job.freq_interval;
		 int weekday = this.weekdayOf(startdate);
		 int weekvalue = this.weekBit(num, weekday);
		 
		 // Only a digit of exactly 1 lets that day's runs count here; otherwise the search moves
		 // on to later days.
		 if (weekvalue == 1)
		 {
			 Timestamp stamp = DaySchedule.getCurrent(job, startdate, starttime);
			 if(stamp!=null)
			 {
				 return stamp;
			 }
			 else
			 {
				 return nextMatchingWeekday(job,weekday,startdate);
			 }
		 }
		 else
		 {
			 return nextMatchingWeekday(job,weekday,startdate);
		 }
		 
	}
	
	private Timestamp nextMatchingWeekday(JobInfo job, int weekday, Date startdate){
		
		int i ;
		// Scans the rest of this week after weekday; the first nonzero digit picks the day.
		for(i=weekday+1;i<8;i++)
		{
			if(weekBit(job.freq_interval, i)!=0)
			{
				break;
			}
		}
		//本周剩余日期中没有，则从下周开始找
		if(i>=8)
		{
			for( i=1;i<8;i++)
			{
				if(weekBit(job.freq_interval, i)!=0)
				{
					break;
				}
			}
			Date next = new Date(startdate.getTime());
			// Days from startdate to weekday i of next week: from Friday (5) to Monday (1) it is 7
			// - 5 + 1 = 3.
			int interval =  7-weekday+i;
			THandle.addDay(next, interval);
			Timestamp time = THandle.getDatetime(next, job.active_start_time);
			
			if(THandle.CompareDate(next, job.active_end_date)>0)
			{
				return null;
			}
			else
			{
				return time;
			}
		}
		//本周后面还有合适的日期
		else
		{
			Date next = new Date(startdate.getTime());
			int interval =  i-weekday;
			THandle.addDay(next, interval);
			Timestamp time = THandle.getDatetime(next, job.active_start_time);
			
			if(THandle.CompareDate(next, job.active_end_date)>0)
			{
				return null;
			}
			else
			{
				return time;
			}
		}
	}
	
	
	private int currentWeekday(){
		Calendar currtime = new GregorianCalendar(); 
		 int week = currtime.get(Calendar.DAY_OF_WEEK);  
		 
		 
		 return ((week == 1)? 7:week-1);      
	}
	
	private int weekdayOf(Date startDate) {
		Calendar currtime = new GregorianCalendar(); 
		currtime.setTime(startDate);
		
		int week = currtime.get(Calendar.DAY_OF_WEEK);  
		// Calendar counts Sunday as 1, so this maps Monday through Sunday to 1 through 7.
		return ((week == 1)? 7:week-1);   
	}
	
	/**
	 * Returns decimal digit week-1 of num: freq_interval 101 marks Monday and Wednesday, and
	 * weekBit(101, 3) gives 101 / 100 = 1, then 1 % 10 = 1.
	 */
	private int weekBit(int num, int week) {
		int value = 1;
		for(int i=1;i<week;i++)
		{
			value *= 10;
		}
		num /= value;
		return num%10;
	}
}
