/*
 * Static date and time helpers for the schedules. They add days, hours or minutes as fixed
 * millisecond counts and read the clock. They join a date with a time of day, compare values by
 * day or by clock time in the default time zone, and count the days in a month. The add methods
 * change the object passed in, so callers copy a value before stepping it.
 */
package com.dm.agent.schedule;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class THandle {
	public static final long BASE_NUM = 2822400000l;
	public static final long DAY_NUM = 86400000l;
	public static final long HOUR_NUM = 3600000l;
	public static final long MINUTE_NUM = 60000l;
	/**
	 * Midnight, passed as the current time when a whole later day is still open.
	 */
	public static final Time ZERO_CLOCK = Time.valueOf("00:00:00");
	
	//add
	public static void addDay(Date pre,int interval)
	{
		long time = pre.getTime();
		// interval is promoted to long before the multiply, so large day counts do not overflow
		// int.
		pre.setTime(time+interval*DAY_NUM);
	}
	public static void addDay(Timestamp pre,int interval)
	{
		long time = pre.getTime();
		pre.setTime(time+interval*DAY_NUM);
	}
	
	public static void addMinute(Timestamp pre,int interval)
	{
		long time  = pre.getTime();
		pre.setTime(time+interval*MINUTE_NUM);
	}
	public static void addMinute(Time pre,int interval)
	{
		long time  = pre.getTime();
		pre.setTime(time+interval*MINUTE_NUM);
	}
	public static void addHour(Timestamp pre,int interval)
	{
		long time  = pre.getTime();
		pre.setTime(time+interval*HOUR_NUM);
	}
	public static void addHour(Time pre,int interval)
	{
		long time  = pre.getTime();
		pre.setTime(time+interval*HOUR_NUM);
	}
	
	//get
	public static Timestamp Today()
	{
		// Each of these reads the clock on its own, so two calls in a row can differ.
		return new Timestamp(System.currentTimeMillis());
	}
	public static Date currentDate()
	{
		return new Date(System.currentTimeMillis());
	}
	public static Time currentTime()
	{
		return new Time(System.currentTimeMillis());
	}
	
	public static Timestamp getDatetime(Date date,Time time )
	{
		// Keeps the clock time of time and overwrites year, month and day with those of date: a
		// date on day 5 and a time of 08:30 give 08:30 on day 5, in the default time zone.
		GregorianCalendar gg = new GregorianCalendar();
		gg.setTime(time);
		GregorianCalendar ggr = new GregorianCalendar();
		ggr.setTime(date);
		gg.set(ggr.get(GregorianCalendar.YEAR), ggr.get(GregorianCalendar.MONTH), ggr.get(GregorianCalendar.DATE));
		
		return new Timestamp(gg.getTimeInMillis());
	}
		
	
	

	//compare
	public static int CompareTime(Time first ,Time second)
	{
		long firstlg;
		long secondlg;
		GregorianCalendar gg = new GregorianCalendar();
		gg.setTime(first);
		GregorianCalendar ggr = new GregorianCalendar();
		ggr.setTime(second);
		
		// Both calendars get the same date, so only the time of day is compared; dividing by 1000
		// makes times within the same second equal.
		gg.set(2000, 1, 1);
		ggr.set(2000, 1, 1);
		
		//秒级判断
		firstlg = gg.getTimeInMillis()/1000;
		secondlg = ggr.getTimeInMillis()/1000;
		
		long flag = firstlg-secondlg;
		
		int result = 0;
		if(flag>0)
		{
			result=1;
		}
		else if (flag<0)
		{
			result=-1;
		}
		else if (flag==0)
		{
			result=0;
		}
		
		return result;
		
	}
	public static int CompareDate(Date first ,Date second)
	{
		// Compares whole-day counts after shifting both values to local time, so two instants in
		// the same local day return 0 whatever their times.
		long firstlg = first.getTime()+TimeZone.getDefault().getOffset(first.getTime());
		long secondlg = second.getTime()+TimeZone.getDefault().getOffset(second.getTime());
		
		long firstresult = firstlg/DAY_NUM;
		long secondresult = secondlg/DAY_NUM;
		
		long flag = firstresult-secondresult;
		
		int result = 0;
		if(flag>0)
		{
			result=1;
		}
		else if (flag<0)
		{
			result=-1;
		}
		else if (flag==0)
		{
			result=0;
		}

		return result;
		
	}
	
	/**
	 * 获取给定日期所在月份的天数
	 */
	public static int getMonthDays(Date date)
	{
		GregorianCalendar currtime = new GregorianCalendar();
		currtime.setTime(date);
		int year = currtime.get(Calendar.YEAR);
		boolean leap = currtime.isLeapYear(year);
		int month =  currtime.get(Calendar.MONTH)+1;
		
		switch(month)
		{
			case 1 :
			case 3 :
			case 5 :
			case 7 :
			case 8 :
			case 10 :
			case 12: return 31;
			case 2: return leap?29:28; 
			case 4 :
			case 6 :
			case 9:
			case 11: return 30;
			default: return 0;
		}
	}
	
	public static int getNextMonthDays(Date date)
	{
		GregorianCalendar currtime = new GregorianCalendar();
		currtime.setTime(date);
		int year = currtime.get(Calendar.YEAR);
		boolean leap =  currtime.isLeapYear(year);
		int month =  currtime.get(Calendar.MONTH)+1;
		// Wraps December (12) to January (1); the leap flag comes from the current year and only
		// matters when the next month is February, which falls in the same year.
		month = month%12 +1;
		
		switch(month)
		{
			case 1 :
			case 3 :
			case 5 :
			case 7 :
			case 8 :
			case 10 :
			case 12: return 31;
			case 2: return leap?29:28; 
			case 4 :
			case 6 :
			case 9:
			case 11: return 30;
			default: return 0;
		}
		
	}
	
}
