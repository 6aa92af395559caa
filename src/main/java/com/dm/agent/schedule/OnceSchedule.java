/*
 * Runs a job a single time at active_start_date joined with active_start_time; getCurrent returns
 * that instant while it is not in the past, and getNext always returns null.
 */
package com.dm.agent.schedule;

import com.dm.agent.object.JobInfo;

import java.sql.Timestamp;

public class OnceSchedule implements Schedule{

	
	private JobInfo job;
	
	public OnceSchedule(JobInfo job)
	{
		this.job = job;
	}

	@Override
	public Timestamp getNext() {
		return null;
	}

	/**
	 * 开始时刻不早于当前时刻时返回开始时刻，否则返回null
	 */
	@Override
	public Timestamp getCurrent() {
		Timestamp now = THandle.Today();
		Timestamp stamp = THandle.getDatetime(job.active_start_date, job.active_start_time);
		if(stamp.compareTo(now)>=0)
		{
			return stamp;
		}
		else
		{
			return null;
		}
	}

	
}
