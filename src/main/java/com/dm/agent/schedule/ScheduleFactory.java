package com.dm.agent.schedule;

import com.dm.agent.object.JobInfo;

public class ScheduleFactory {
	
	public static Schedule create(JobInfo job)
	{
		Schedule schedule = null;
		// freq_type codes are 1 once, 4 daily, 8 weekly and 16 monthly. Any other value yields
		// null, so callers must check.
		switch(job.freq_type)
		{
			case 1:
				schedule = new OnceSchedule(job);
				break;
			case 4:
				schedule = new EverydaySchedule(job);
				break;
			case 8:
				schedule = new WeekSchedule(job);
				break;
			case 16:
				schedule = new MonthSchedule(job);
				break;
			default:
				break;
		}
		return schedule;
	}
	
}
