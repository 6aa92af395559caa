/*
 * Runs the agent end to end. A job with one step, an alert for an error code and the alert's
 * notifications are created through the agent port. A separate database session then makes a
 * statement fail with that code. The job's history and the mail inboxes show whether the alert
 * fired. runs counts a job's history rows with step_id 0, one per whole run. Deleting an alert, or
 * a second error within its delay_between_response, must add no run and no mail.
 */
package com.dm.agent.serv;

import static org.junit.Assert.assertEquals;

import com.dm.agent.AgentFixture;
import com.dm.agent.object.AlarmInfo;
import com.dm.agent.object.JobbaseInfo;
import com.dm.agent.object.Notification;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

/** Error codes pushed by the stand-in database server start the alert's job and mail its operators. */
public class AlarmEngineTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		// Starts the shared agent and mail server only if they are not already running, so every
		// class in the JVM uses the same ones.
		AgentFixture.agent();
	}

	static int job(String name) throws Exception
	{
		JobbaseInfo job = AgentFixture.job(name);
		// Table 1, operation 1 creates a job, and the reply's flag carries the new job_id. The
		// single step is added through table 3.
		job.job_id = AgentFixture.update(1, 1, job).flag;
		AgentFixture.update(3, 1, AgentFixture.step(job.job_id, 1, "select 1"));
		return job.job_id;
	}

	static AlarmInfo alert(int code, int delay, int job_id, int operator_ids[]) throws Exception
	{
		AlarmInfo alarm = new AlarmInfo();
		alarm.name = "alert" + code;
		alarm.message_id = code;
		alarm.enabled = 1;
		alarm.notification_message = "error " + code;
		alarm.database_name = "SYSTEM";
		alarm.job_id = job_id;
		alarm.members_notified = 1;
		alarm.delay_between_response = delay;
		alarm.description = "";
		// The reply flag is the new alert id. Each operator is then linked through a table 7
		// notification.
		alarm.id = AgentFixture.update(6, 1, alarm).flag;
		for (int i = 0; i < operator_ids.length; i++)
		{
			Notification note = new Notification();
			note.alert_id = alarm.id;
			note.operator_id = operator_ids[i];
			AgentFixture.update(7, 1, note);
		}
		// the code reaches the server on the alarm connection, apart from this answer
		Thread.sleep(500);
		return alarm;
	}

	/** Runs a failing statement in a session of its own, as any client of the server. */
	static void fail(Connection conn, String sql)
	{
		try
		{
			// AssertionError is not a SQLException, so a statement that succeeds escapes the empty
			// catch and fails the test.
			conn.createStatement().execute(sql);
			throw new AssertionError(sql + " did not fail");
		}
		catch (SQLException e)
		{
		}
	}

	static int runs(int job_id) throws Exception
	{
		return AgentFixture.count("select count(*) from SYSTEM.SYSDBA.sysjobhistory where step_id = 0 and job_id = " + job_id);
	}

	@Test
	public void pushedCodeRunsTheAlertJobAndMailsItsEnabledOperatorsUntilTheAlertIsDeleted() throws Exception
	{
		int job_id = job("alarm-job");
		// The first operator is enabled and the second disabled, so only the first should get
		// mail.
		AlarmInfo alert = alert(-23505, 0, job_id, new int[] { AgentFixture.operator("on@alarm.test", 1).id, AgentFixture.operator("off@alarm.test", 0).id });
		Connection conn = AgentFixture.db();
		Statement st = conn.createStatement();
		st.execute("create table alarm_t(id int primary key)");
		st.execute("insert into alarm_t values(1)");
		// Inserting key 1 again breaks the primary key. The test expects this failure to carry the
		// alert's code.
		fail(conn, "insert into alarm_t values(1)");

		AgentFixture.waitFor(() -> runs(job_id) == 1);
		AgentFixture.waitFor(() -> AgentFixture.mailsTo("on@alarm.test") == 1);
		// A disabled operator gets no mail, even though it is linked to the alert.
		assertEquals(0, AgentFixture.mailsTo("off@alarm.test"));

		// Table 6, operation 2 deletes the alert. Flag 1 means the agent reports success.
		assertEquals(1, AgentFixture.update(6, 2, alert).flag);
		fail(conn, "insert into alarm_t values(1)");
		// A fixed wait, so that unchanged counts show that no run and no mail followed.
		Thread.sleep(2000);
		assertEquals(1, runs(job_id));
		assertEquals(1, AgentFixture.mailsTo("on@alarm.test"));
		conn.close();
	}

	@Test
	public void alertLoadedAtStartSkipsASecondPushWithinItsDelay() throws Exception
	{
		int job_id = job("throttled-job");
		int operator_id = AgentFixture.operator("throttle@alarm.test", 1).id;
		Connection conn = AgentFixture.db();
		Statement st = conn.createStatement();
		// The alert is inserted straight into the table, bypassing the agent, so the agent learns
		// of it only by reloading alerts when it starts. delay_between_response is 60.
		st.executeUpdate("insert into SYSTEM.SYSDBA.sysalerts(name, message_id, enabled, notification_message, job_id,"
			+ " members_notified, delay_between_response) values('zero', -22012, 1, 'division by zero', " + job_id + ", 1, 60)");
		// max(id) picks the alert inserted just above, since no other alert is being created at
		// the same time.
		st.executeUpdate("insert into SYSTEM.SYSDBA.sysnotification select max(id), " + operator_id + " from SYSTEM.SYSDBA.sysalerts");
		st.execute("create table zero_t(id int); insert into zero_t values(0)");
		// A restart makes the agent load the new alert.
		AgentFixture.stopAgent();
		AgentFixture.agent();
		Thread.sleep(500);

		fail(conn, "select 1 / id from zero_t");
		AgentFixture.waitFor(() -> runs(job_id) == 1 && AgentFixture.mailsTo("throttle@alarm.test") == 1);
		// This second error comes well within the 60-second delay, so the run and mail counts must
		// stay at 1.
		fail(conn, "select 1 / id from zero_t");
		Thread.sleep(2000);
		assertEquals(1, runs(job_id));
		assertEquals(1, AgentFixture.mailsTo("throttle@alarm.test"));
		// Disabling the alert keeps later division errors in the same JVM from firing it.
		st.executeUpdate("update SYSTEM.SYSDBA.sysalerts set enabled = 0 where name = 'zero'");
		conn.close();
	}
}
