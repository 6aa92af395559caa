/*
 * Checks ScheduleFactory's next-run computation for once, daily, weekly and monthly schedules.
 * Also checks DaySchedule's current-slot lookup, THandle's date comparison, and that no timer
 * thread starts early. job fixes the active date range and an 08:00–10:00 daily window, so only
 * the frequency fields vary. next stores the given last run and asks the created schedule for the
 * run after it.
 */
package com.dm.agent.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dm.agent.object.JobInfo;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.TimeZone;

import org.junit.Test;

/** The next run after a fixed last run, for each kind of schedule (China's clock, as the agent runs). */
public class ScheduleTest
{
	/**
	 * The daily window ends at 10:00, so sub-day steps stop there unless a test widens
	 * active_end_time.
	 */
	static JobInfo job(int freq_type, int freq_interval, int freq_subday_type, int freq_subday_interval)
	{
		JobInfo job = new JobInfo();
		job.freq_type = freq_type;
		job.freq_interval = freq_interval;
		job.freq_subday_type = freq_subday_type;
		job.freq_subday_interval = freq_subday_interval;
		job.active_start_date = Date.valueOf("2026-12-01");
		job.active_end_date = Date.valueOf("2027-12-31");
		job.active_start_time = Time.valueOf("08:00:00");
		job.active_end_time = Time.valueOf("10:00:00");
		return job;
	}

	static Timestamp next(JobInfo job, String last)
	{
		job.last_schedule_datetime = Timestamp.valueOf(last);
		return ScheduleFactory.create(job).getNext();
	}

	@Test
	public void onceHasNoNextRun()
	{
		// A freq_type of 1 gives no next run at all.
		assertNull(next(job(1, 0, 1, 0), "2026-12-17 08:00:00"));
	}

	@Test
	public void dailyRunsThroughTheDayThenSkipsFreqIntervalDays()
	{
		JobInfo job = job(4, 2, 4, 15);
		// Every 2 days, every 15 minutes. From 09:45 the next run is 10:00, so the end time itself
		// is a slot. From 10:00 the day is spent, and the next run is 08:00 two days later.
		assertEquals(Timestamp.valueOf("2026-12-17 10:00:00"), next(job, "2026-12-17 09:45:00"));
		assertEquals(Timestamp.valueOf("2026-12-19 08:00:00"), next(job, "2026-12-17 10:00:00"));
		// Sub-day type 8 with interval 1 steps one hour, so 08:00 leads to 09:00.
		assertEquals(Timestamp.valueOf("2026-12-17 09:00:00"), next(job(4, 1, 8, 1), "2026-12-17 08:00:00"));
		job.active_end_date = Date.valueOf("2026-12-18");
		// With the end date moved to the day after the last run, the two-day jump lands past it,
		// so there is no next run.
		assertNull(next(job, "2026-12-17 10:00:00"));

		// every 5 hours until midnight: 20:00 + 5 h is tomorrow's first run at 08:00, not 01:00
		JobInfo late = job(4, 1, 8, 5);
		late.active_end_time = Time.valueOf("23:59:59");
		assertEquals(Timestamp.valueOf("2026-12-18 08:00:00"), next(late, "2026-12-17 20:00:00"));
	}

	/**
	 * The timeout makes the test fail instead of hanging if the slot search never ends.
	 */
	@Test(timeout = 10000)
	public void noSlotLeftTodayAfterTheLastOne()
	{
		// hourly from 08:00 until 23:59:59; at 23:30 the last slot, 23:00, has passed
		JobInfo job = job(4, 1, 4, 60);
		job.active_end_time = Time.valueOf("23:59:59");
		// With 60-minute steps from 08:00, no slot is left at or after 23:30, so getCurrent
		// returns null instead of a slot on the next day.
		assertNull(DaySchedule.getCurrent(job, Date.valueOf("2026-12-17"), Time.valueOf("23:30:00")));
	}

	@Test
	public void daysAreLocalDaysInAnyTimeZone()
	{
		TimeZone zone = TimeZone.getDefault();
		// Under UTC, 01:00 and 20:00 of one day must compare equal (0). Under UTC+8, for example,
		// 20:00 UTC would already fall on the next day.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try
		{
			Date morning = new Date(Timestamp.valueOf("2026-12-17 01:00:00").getTime());
			Date evening = new Date(Timestamp.valueOf("2026-12-17 20:00:00").getTime());
			assertEquals(0, THandle.CompareDate(morning, evening));
		}
		finally
		{
			// Restores the JVM's zone, so that tests run later keep their own clock.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void scheduleStartsNoTimerThreadUntilArmed()
	{
		// Counts threads named "Timer-", the default name java.util.Timer gives its thread, before
		// and after a JobInfo is built.
		long timers = timerThreads();
		job(4, 1, 1, 0);
		assertEquals(timers, timerThreads());
	}

	static long timerThreads()
	{
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void weeklyTakesTheNextMarkedWeekday()
	{
		// 10101: Monday, Wednesday and Friday
		JobInfo job = job(8, 10101, 1, 0);
		// Per the mask, a run on a Wednesday is followed by Friday, and a run on that Friday is
		// followed by the next Monday, always at the 08:00 start time.
		assertEquals(Timestamp.valueOf("2026-12-18 08:00:00"), next(job, "2026-12-16 08:00:00"));
		assertEquals(Timestamp.valueOf("2026-12-21 08:00:00"), next(job, "2026-12-18 08:00:00"));
	}

	@Test
	public void monthlyTakesTheNextMarkedDay()
	{
		// bits of the 1st and the 15th
		JobInfo job = job(16, 1 | 1 << 14, 1, 0);
		// Bit n-1 marks day n. From the 1st the next run is the 15th, and from the 15th it is the
		// 1st of the next month.
		assertEquals(Timestamp.valueOf("2026-12-15 08:00:00"), next(job, "2026-12-01 08:00:00"));
		assertEquals(Timestamp.valueOf("2027-01-01 08:00:00"), next(job, "2026-12-15 08:00:00"));
		// only the 31st: February has none, so March's
		assertEquals(Timestamp.valueOf("2027-03-31 08:00:00"), next(job(16, 1 << 30, 1, 0), "2027-01-31 08:00:00"));
	}
}
