/*
 * Builds the Schedule that matches a job's freq_type, one of once, daily, weekly or monthly. Each
 * schedule keeps the job object itself and reads its fields again on every call.
 */
package com.dm.agent.schedule;

import com.dm.agent.object.JobInfo;
import com.dm.agent.util.Frequency;

public class ScheduleFactory {
	
	public static Schedule create(JobInfo job)
	{
		Schedule schedule = null;
		// Any other freq_type yields null, so callers must check.
		switch(job.freq_type)
		{
			case Frequency.ONCE:
				schedule = new OnceSchedule(job);
				break;
			case Frequency.EVERYDAY:
				schedule = new EverydaySchedule(job);
				break;
			case Frequency.WEEK:
				schedule = new WeekSchedule(job);
				break;
			case Frequency.MONTH:
				schedule = new MonthSchedule(job);
				break;
			default:
				break;
		}
		return schedule;
	}
	
}
