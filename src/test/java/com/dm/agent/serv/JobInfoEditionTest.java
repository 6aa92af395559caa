/*
 * Exercises each request family the agent serves on its port. The first int picks the table: 1
 * jobs, 2 schedules, 3 steps, 4 operators, 5 history, 6 alerts, 7 notifications, 8 backups, 9
 * devices. The second int picks the operation, for example 1 add, 2 delete, 3 update, 4 list.
 * Results are checked against reply flags, returned rows and rows read straight from the database.
 * A failing request must answer flag 0 with the database's message. An unknown code or an
 * unexpected class must get the socket closed with no answer.
 */
package com.dm.agent.serv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dm.agent.AgentFixture;
import com.dm.agent.AgentFixture.Reply;
import com.dm.agent.base.OutInSocket;
import com.dm.agent.base.SockFactory;
import com.dm.agent.object.AlarmInfo;
import com.dm.agent.object.BackupInfo;
import com.dm.agent.object.DeviceInfo;
import com.dm.agent.object.JobbaseInfo;
import com.dm.agent.object.JobhistoryInfo;
import com.dm.agent.object.JobscheduleInfo;
import com.dm.agent.object.JobstepInfo;
import com.dm.agent.object.Notification;
import com.dm.agent.object.OperatorInfo;

import java.io.EOFException;
import java.net.SocketException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Each table family of JobInfoEdition, as a console sends it over the agent port. */
public class JobInfoEditionTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		// Every test here relies on the shared agent, which starts only if it is not already
		// running.
		AgentFixture.agent();
	}

	/**
	 * Sets an operator and an email level, so the filters of query 9 and the email settings have
	 * values to match.
	 */
	static JobbaseInfo job(String name, String type, int operator_id)
	{
		JobbaseInfo job = AgentFixture.job(name);
		job.type = type;
		job.operator_id = operator_id;
		job.notify_level_email = 1;
		job.date_modified = new Timestamp(System.currentTimeMillis());
		return job;
	}

	/**
	 * Only job_id is set, for requests keyed by a job.
	 */
	static JobbaseInfo jobId(int job_id)
	{
		JobbaseInfo job = new JobbaseInfo();
		job.job_id = job_id;
		return job;
	}

	/**
	 * The ids are boxed, so contains(int) autoboxes its argument and compares by value.
	 */
	static Vector ids(Vector jobs)
	{
		Vector ids = new Vector();
		for (int i = 0; i < jobs.size(); i++)
			ids.addElement(Integer.valueOf(((JobbaseInfo) jobs.elementAt(i)).job_id));
		return ids;
	}

	@Test
	public void jobs() throws Exception
	{
		// The operator ids 901 and 902 belong to no created operator; they serve only as values
		// for the query 9 filter.
		JobbaseInfo first = job("edit-first", "TA", 901);
		first.job_id = AgentFixture.update(1, 1, first).flag;
		JobbaseInfo second = job("edit-second", "TB", 902);
		second.job_id = AgentFixture.update(1, 1, second).flag;
		// The flags are the new job_ids, and they grow in creation order.
		assertTrue(first.job_id > 0 && second.job_id > first.job_id);
		// Checks that the owner password is stored with the job.
		assertEquals(1, AgentFixture.count("select count(*) from SYSTEM.SYSDBA.sysjobs where job_id = "
			+ first.job_id + " and owner_pwd is not null and owner_pwd <> X''"));

		JobbaseInfo owner = new JobbaseInfo();
		owner.owner_sid = "SYSDBA";
		Vector byOwner = ids(AgentFixture.query(1, 4, owner).rows);
		assertTrue(byOwner.contains(first.job_id) && byOwner.contains(second.job_id));
		// Query 8 lists all jobs. Its rows carry no owner_pwd, as checked below.
		Vector all = AgentFixture.query(1, 8, owner).rows;
		assertTrue(ids(all).contains(second.job_id));
		JobbaseInfo listed = (JobbaseInfo) all.elementAt(ids(all).indexOf(first.job_id));
		assertNull(listed.owner_pwd);
		JobbaseInfo type = new JobbaseInfo();
		type.type = "TA";
		// Query 10 returns only the jobs whose type differs from the given one.
		Vector notTypeA = ids(AgentFixture.query(1, 10, type).rows);
		assertTrue(notTypeA.contains(second.job_id) && !notTypeA.contains(first.job_id));
		JobbaseInfo operator = new JobbaseInfo();
		operator.operator_id = 901;
		// Vector.toString gives "[id]", so exactly one job, the first, has operator 901.
		assertEquals("[" + first.job_id + "]", ids(AgentFixture.query(1, 9, operator).rows).toString());

		first.description = "edited";
		assertEquals(1, AgentFixture.update(1, 3, first).flag);
		// The single update must leave version_number at 1.
		assertEquals(1, AgentFixture.count("select count(*) from SYSTEM.SYSDBA.sysjobs where description = 'edited'"
			+ " and version_number = 1"));
		// Operation 7 disables the job. count reads the first column of the first row, so here it
		// returns the job's enabled value rather than a count.
		assertEquals(1, AgentFixture.update(1, 7, jobId(first.job_id)).flag);
		assertEquals(0, AgentFixture.count("select enabled from SYSTEM.SYSDBA.sysjobs where job_id = " + first.job_id));
		JobbaseInfo stranger = jobId(first.job_id);
		stranger.owner_sid = "NOBODY";
		// Operation 6 enables a job only for its owner. A different owner_sid gets flag 0, and the
		// job stays disabled.
		assertEquals(0, AgentFixture.update(1, 6, stranger).flag);
		assertEquals(0, AgentFixture.count("select enabled from SYSTEM.SYSDBA.sysjobs where job_id = " + first.job_id));
		// The listed row carries owner SYSDBA, so the same request now enables the job.
		assertEquals(1, AgentFixture.update(1, 6, listed).flag);
		assertEquals(1, AgentFixture.count("select enabled from SYSTEM.SYSDBA.sysjobs where job_id = " + first.job_id));
		// Query 5 returns the job's history, which is empty since the job never ran.
		assertEquals(0, AgentFixture.query(1, 5, jobId(first.job_id)).rows.size());

		JobstepInfo step = AgentFixture.step(first.job_id, 1, "select 1");
		AgentFixture.update(3, 1, step);
		// Deleting the job also removes its steps.
		assertEquals(1, AgentFixture.update(1, 2, jobId(first.job_id)).flag);
		assertEquals(0, AgentFixture.count("select count(*) from SYSTEM.SYSDBA.sysjobs where job_id = " + first.job_id));
		assertEquals(0, AgentFixture.count("select count(*) from SYSTEM.SYSDBA.sysjobsteps where job_id = " + first.job_id));
	}

	/**
	 * A daily schedule whose window starts at 23:59:59 and whose end date is far off, starting
	 * today.
	 */
	static JobscheduleInfo schedule(int job_id, String name)
	{
		JobscheduleInfo schedule = new JobscheduleInfo();
		schedule.job_id = job_id;
		schedule.name = name;
		schedule.enabled = 1;
		schedule.freq_type = 4;
		schedule.freq_interval = 1;
		schedule.freq_subday_type = 1;
		schedule.active_start_date = new Date(System.currentTimeMillis());
		schedule.active_end_date = Date.valueOf("2099-12-31");
		schedule.active_start_time = Time.valueOf("23:59:59");
		schedule.active_end_time = Time.valueOf("23:59:59");
		return schedule;
	}

	@Test
	public void schedules() throws Exception
	{
		int job_id = AgentFixture.update(1, 1, job("schedules", "T", 0)).flag;
		JobscheduleInfo schedule = schedule(job_id, "edit-schedule");
		schedule.schedule_id = AgentFixture.update(2, 1, schedule).flag;
		assertTrue(schedule.schedule_id > 0);
		int other = AgentFixture.update(1, 1, job("schedules-other", "T", 0)).flag;
		// The same schedule name is accepted on another job, and the new schedule belongs to that
		// job.
		int sameName = AgentFixture.update(2, 1, schedule(other, "edit-schedule")).flag;
		assertEquals(1, AgentFixture.count("select count(*) from SYSTEM.SYSDBA.sysjobschedules where schedule_id = "
			+ sameName + " and job_id = " + other));
		schedule.freq_interval = 2;
		assertEquals(1, AgentFixture.update(2, 3, schedule).flag);
		// Query 4 lists a job's schedules. The read-back row shows the new interval and an
		// unchanged time.
		Vector rows = AgentFixture.query(2, 4, jobId(job_id)).rows;
		assertEquals(1, rows.size());
		JobscheduleInfo read = (JobscheduleInfo) rows.elementAt(0);
		assertEquals(2, read.freq_interval);
		assertEquals(Time.valueOf("23:59:59"), read.active_start_time);
		// Operation 2 deletes the schedule, and the job is left with none.
		assertEquals(1, AgentFixture.update(2, 2, schedule).flag);
		assertEquals(0, AgentFixture.query(2, 4, jobId(job_id)).rows.size());
	}

	@Test
	public void steps() throws Exception
	{
		int job_id = AgentFixture.update(1, 1, job("steps", "T", 0)).flag;
		assertEquals(1, AgentFixture.update(3, 1, AgentFixture.step(job_id, 1, "select 1")).flag);
		JobstepInfo second = AgentFixture.step(job_id, 2, "select 2");
		assertEquals(1, AgentFixture.update(3, 1, second).flag);
		second.command = "select 3";
		assertEquals(1, AgentFixture.update(3, 3, second).flag);
		// The test expects rows in step_id order, so the second row is step 2 with its updated
		// command.
		Vector rows = AgentFixture.query(3, 4, jobId(job_id)).rows;
		assertEquals(2, rows.size());
		assertEquals("select 3", ((JobstepInfo) rows.elementAt(1)).command);
		// Deleting step 2 leaves step 1 only.
		assertEquals(1, AgentFixture.update(3, 2, second).flag);
		assertEquals(1, AgentFixture.query(3, 4, jobId(job_id)).rows.size());
	}

	@Test
	public void operators() throws Exception
	{
		// Created enabled, then disabled through operation 3.
		OperatorInfo operator = AgentFixture.operator("edit-operator@edit.test", 1);
		operator.enabled = 0;
		assertEquals(1, AgentFixture.update(4, 3, operator).flag);
		// Query 4 lists every operator, including disabled ones, while query 11 leaves the
		// disabled one out.
		assertTrue(names(AgentFixture.query(4, 4, new Notification()).rows).contains("edit-operator@edit.test"));
		assertTrue(!names(AgentFixture.query(4, 11, new Notification()).rows).contains("edit-operator@edit.test"));

		AlarmInfo alarm = alarm("edit-operator-alarm", 0);
		alarm.id = AgentFixture.update(6, 1, alarm).flag;
		Notification note = new Notification();
		note.alert_id = alarm.id;
		note.operator_id = operator.id;
		AgentFixture.update(7, 1, note);
		// Query 8 returns every alarm with a notified flag, which must be true only for the alarm
		// linked to this operator.
		Vector alarms = AgentFixture.query(4, 8, operator).rows;
		for (int i = 0; i < alarms.size(); i++)
			assertEquals(((AlarmInfo) alarms.elementAt(i)).id == alarm.id, ((AlarmInfo) alarms.elementAt(i)).notified);
		// The alarm is deleted before the operator.
		AgentFixture.update(6, 2, alarm);

		assertEquals(1, AgentFixture.update(4, 2, operator).flag);
		assertTrue(!names(AgentFixture.query(4, 4, new Notification()).rows).contains("edit-operator@edit.test"));
	}

	static Vector names(Vector operators)
	{
		Vector names = new Vector();
		for (int i = 0; i < operators.size(); i++)
			names.addElement(((OperatorInfo) operators.elementAt(i)).name);
		return names;
	}

	static AlarmInfo alarm(String name, int enabled)
	{
		AlarmInfo alarm = new AlarmInfo();
		alarm.name = name;
		// An enabled value of 0 keeps these alarms from reacting to database errors while the
		// tests run.
		alarm.message_id = -90000;
		alarm.enabled = enabled;
		alarm.notification_message = "note";
		alarm.database_name = "SYSTEM";
		alarm.description = "description";
		return alarm;
	}

	@Test
	public void history() throws Exception
	{
		int job_id = AgentFixture.update(1, 1, job("history", "T", 0)).flag;
		Connection conn = AgentFixture.db();
		// The history row is inserted directly, since the job is never run.
		conn.createStatement().executeUpdate("insert into SYSTEM.SYSDBA.sysjobhistory(job_id, step_id, message, run_status)"
			+ " values(" + job_id + ", 0, 'done', 1)");
		conn.close();
		// Query 5 on table 1 returns the job's history rows.
		assertEquals("done", ((JobhistoryInfo) AgentFixture.query(1, 5, jobId(job_id)).rows.elementAt(0)).message);
		JobhistoryInfo history = new JobhistoryInfo();
		history.job_id = job_id;
		// Table 5, operation 2 deletes the history of the job_id given.
		assertEquals(1, AgentFixture.update(5, 2, history).flag);
		assertEquals(0, AgentFixture.query(1, 5, jobId(job_id)).rows.size());
	}

	@Test
	public void alarmsAndNotifications() throws Exception
	{
		// Adding the alarm returns its id, then operation 3 changes its delay.
		AlarmInfo alarm = alarm("edit-alarm", 0);
		alarm.id = AgentFixture.update(6, 1, alarm).flag;
		alarm.delay_between_response = 45;
		assertEquals(1, AgentFixture.update(6, 3, alarm).flag);
		Vector alarms = AgentFixture.query(6, 4, alarm).rows;
		// The newest alarm is expected last in the list.
		AlarmInfo read = (AlarmInfo) alarms.lastElement();
		assertEquals(alarm.id, read.id);
		assertEquals(45, read.delay_between_response);

		Notification note = new Notification();
		note.alert_id = alarm.id;
		note.operator_id = 7;
		assertEquals(1, AgentFixture.update(7, 1, note).flag);
		// Query 4 on table 7 returns the notifications of the given alarm.
		Vector notes = AgentFixture.query(7, 4, alarm).rows;
		assertEquals(1, notes.size());
		assertEquals(7, ((Notification) notes.elementAt(0)).operator_id);
		// A second alarm linked to the same operator 7, so that the update below must touch only
		// the first link.
		Notification second = new Notification();
		second.alert_id = AgentFixture.update(6, 1, alarm("edit-alarm-other", 0)).flag;
		second.operator_id = 7;
		AgentFixture.update(7, 1, second);
		note.operator_id = 8;
		assertEquals(1, AgentFixture.update(7, 3, note).flag);
		assertEquals(8, ((Notification) AgentFixture.query(7, 4, alarm).rows.elementAt(0)).operator_id);
		// The other alarm's link to operator 7 is unchanged.
		assertEquals(1, AgentFixture.count("select count(*) from SYSTEM.SYSDBA.sysnotification where alert_id = "
			+ second.alert_id + " and operator_id = 7"));
		AgentFixture.update(7, 2, second);
		// Deleting a notification removes only the link named by the object's alert and operator
		// ids.
		assertEquals(1, AgentFixture.update(7, 2, note).flag);
		assertEquals(0, AgentFixture.query(7, 4, alarm).rows.size());

		// The link is created again, so that deleting the alarm can be seen to remove its
		// notifications too.
		AgentFixture.update(7, 1, note);
		assertEquals(1, AgentFixture.update(6, 2, alarm).flag);
		assertEquals(0, AgentFixture.count("select count(*) from SYSTEM.SYSDBA.sysalerts where id = " + alarm.id));
		assertEquals(0, AgentFixture.query(7, 4, alarm).rows.size());
	}

	@Test
	public void backupsAndDevices() throws Exception
	{
		Connection conn = AgentFixture.db();
		// The device is inserted directly. Query 4 on table 9 should return it last.
		conn.createStatement().executeUpdate("insert into SYSTEM.SYSDBA.sysdevices(name, type, dev_desc) values('tape', 2, 'a tape')");
		conn.close();
		Vector devices = AgentFixture.query(9, 4, new DeviceInfo()).rows;
		DeviceInfo device = (DeviceInfo) devices.lastElement();
		assertEquals("tape", device.name);
		assertEquals("a tape", device.dev_desc);
		// The backup list must hold as many rows as the table.
		assertEquals(AgentFixture.count("select count(*) from SYSTEM.SYSDBA.sysbackups"),
			AgentFixture.query(8, 4, new BackupInfo()).rows.size());
	}

	@Test
	public void failingRequestAnswersTheDatabaseMessage() throws Exception
	{
		// Updating a job that was never added answers flag 0, and the message carries the
		// database's own error text.
		Reply reply = AgentFixture.update(1, 3, job("missing", "T", 0));
		assertEquals(0, reply.flag);
		assertTrue(reply.message, reply.message.contains("No data is available"));
	}

	/** Sends a request and expects the agent to close the socket without an answer. */
	static void closedWithoutAnswer(int table, int operation, Object object) throws Exception
	{
		// The 5-second timeout makes a stalled agent fail the test: SocketTimeoutException is not
		// a SocketException, so it escapes the catches.
		OutInSocket socket = SockFactory.createSock(AgentFixture.HOST, AgentFixture.agentPort());
		socket.setSoTimeout(5000);
		try
		{
			socket.writeInt(table);
			socket.writeInt(operation);
			if (object != null)
				socket.writeObject(object);
			socket.flush();
			socket.readInt();
			// fail throws AssertionError, which neither catch takes, so any answer fails the test.
			fail("answered table " + table + " operation " + operation);
		}
		catch (EOFException e)
		{
		}
		catch (SocketException e)
		{
			// closed while the request was still being written or read
		}
	}

	@Test
	public void unknownTableOrOperationIsClosedWithoutAnswer() throws Exception
	{
		// Table 10 does not exist, and no object follows the two ints.
		closedWithoutAnswer(10, 4, null);
		// notifications have no operation 11; it must not reach the operators' one
		closedWithoutAnswer(7, 11, new Notification());
	}

	/** A job that carries an object of a class the agent does not exchange. */
	static class Carrier extends JobbaseInfo
	{
		/**
		 * The subclass and its extra field make the serialized object differ from a plain
		 * JobbaseInfo.
		 */
		Vector payload = new Vector();
	}

	@Test
	public void objectOfAnotherClassIsRefused() throws Exception
	{
		// A job request carrying this class must be closed without an answer.
		closedWithoutAnswer(1, 8, new Carrier());
	}
}
