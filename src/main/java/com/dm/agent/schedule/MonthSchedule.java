/*
 * Schedules a job on days of the month chosen by the bits of freq_interval, bit 0 for day 1,
 * within active_start_date and active_end_date. getCurrent checks today, or the start date if that
 * is later, and otherwise falls back to nextMatchingDay. getNext first tries another run on the
 * last run's day through DaySchedule and then searches later days. Days past active_end_date give
 * null.
 */
package com.dm.agent.schedule;

import com.dm.agent.object.JobInfo;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class MonthSchedule implements Schedule {

	private JobInfo job;

	public MonthSchedule(JobInfo job) {
		this.job = job;
	}

	public Timestamp getNext() {
		Timestamp last = DaySchedule.getNext(job);
		if (last != null) {
			return last;
		}

		Date startDate = new Date(job.last_schedule_datetime.getTime());
		int day = this.dayOfMonth(startDate);

		return nextMatchingDay(job, day, startDate);
	}

	public Timestamp getCurrent() {

		if (job.freq_interval <= 0) {
			return null;
		}

		Date currdate = THandle.currentDate();
		if (THandle.CompareDate(currdate, job.active_end_date) > 0) {
			return null;
		}

		Date nowdate = THandle.currentDate();
		Time starttime = THandle.currentTime();
		Date startdate = new Date(job.active_start_date.getTime());

		// Before the start date the whole start day is open, so the time becomes midnight; once
		// the start date has passed, the search begins today at the current time.
		int flag = THandle.CompareDate(startdate, nowdate);
		if (flag < 0) {
			startdate = nowdate;
		} else if (flag > 0) {
			starttime = THandle.ZERO_CLOCK;
		}

		// 跳过最后一个有效时间不对的情况
		if (THandle.CompareDate(startdate, job.active_end_date) > 0) {
			return null;
		}

		int num = job.freq_interval;
		int day = this.dayOfMonth(startdate);
		int value = this.dayBit(num, day);

		if (value == 1) {
			Timestamp stamp = DaySchedule.getCurrent(job, startdate, starttime);
			if (stamp != null) {
				return stamp;
			} else {
				return nextMatchingDay(job, day, startdate);
			}
		} else {
			return nextMatchingDay(job, day, startdate);
		}
	}

	private int currentDayOfMonth() {

		Calendar currtime = new GregorianCalendar();
		int day = currtime.get(Calendar.DATE);
		return day;
	}

	private int dayOfMonth(Date startDate) {

		Calendar currtime = new GregorianCalendar();
		currtime.setTime(startDate);
		int day = currtime.get(Calendar.DATE);
		return day;
	}

	/**
	 * Returns bit day-1 of num by dividing by 2 to the power day-1: num 5 marks days 1 and 3, and
	 * dayBit(5, 3) gives 5 / 4 = 1, then 1 % 2 = 1.
	 */
	private int dayBit(int num, int day) {

		int value = 1;
		for (int i = 1; i < day; i++) {
			value *= 2;
		}
		num /= value;
		return num % 2;
	}

	/**
	 * 从day的下一天开始，找到下一个匹配执行日期的日期，day 范围：1-31
	 */
	private Timestamp nextMatchingDay(JobInfo job, int day, Date startdate) {

		// Offsets are counted from startdate, so day must be its day of month; the date is copied
		// so the caller's value is not moved.
		Date now = new Date(startdate.getTime());
		int days = THandle.getMonthDays(now);
		int i;
		for (i = day + 1; i <= days; i++) {
			if (dayBit(job.freq_interval, i) != 0) {
				break;
			}
		}
		if (i > days) {
			// 本月剩余日期中没有合适的，则在下个月中找最近的
			int nextdays = THandle.getNextMonthDays(now);
			for (i = 1; i <= nextdays; i++) {
				if (dayBit(job.freq_interval, i) != 0) {
					break;
				}
			}
			if (i > nextdays) {
				// 下个月也没有合适的日期，则从下个月的最后一天起继续找
				THandle.addDay(now, days - day + nextdays);
				// Lands on the last day of next month and searches the month after it, one month
				// per call.
				return nextMatchingDay(job, nextdays, now);
			}
			// Days to the chosen day next month: from day 20 of a 30-day month to day 1 it is 30 -
			// 20 + 1 = 11.
			int interval = days - day + i;
			THandle.addDay(now, interval);
			Timestamp time = THandle.getDatetime(now, job.active_start_time);
			if (THandle.CompareDate(now, job.active_end_date) > 0) {
				return null;
			}
			return time;
		} else {
			// 本月后面还有合适的日期
			int interval = i - day;
			THandle.addDay(now, interval);
			Timestamp time = THandle.getDatetime(now, job.active_start_time);

			if (THandle.CompareDate(now, job.active_end_date) > 0) {
				return null;
			}
			return time;
		}
	}
}
