/*
 * Drives the job agent end to end: each test creates a job, its steps and a schedule through
 * AgentFixture.update, whose first argument picks the record kind as the helpers use it (1 job, 2
 * schedule, 3 step). It then polls the SYSTEM.SYSDBA tables until the agent's timers have run the
 * job. The agent is started once for the class and shared by all tests, so every job and schedule
 * name gets a nanoTime suffix to keep it distinct. Results are read back from sysjobhistory, where
 * the expected counts take one row per executed step plus one row with step_id 0 for the job as a
 * whole.
 */
package com.dm.agent.serv.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dm.agent.AgentFixture;
import com.dm.agent.object.BackupInfo;
import com.dm.agent.object.JobbaseInfo;
import com.dm.agent.object.JobscheduleInfo;
import com.dm.agent.object.JobstepInfo;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Time;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs armed over the agent port and run by their timers. */
public class JobexecuteEngineTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		AgentFixture.agent();
	}

	static int createJob(String owner, String password, int operator_id, int notify, int delete_level, String output)
		throws Exception
	{
		// Returns the flag of the update reply, which every caller uses as the new job's id.
		JobbaseInfo job = AgentFixture.job("run-" + System.nanoTime());
		job.owner_sid = owner;
		job.owner_pwd = password;
		job.operator_id = operator_id;
		job.notify_level_email = notify;
		job.delete_level = delete_level;
		job.output_file_name = output;
		return AgentFixture.update(1, 1, job).flag;
	}

	static void addStep(int job_id, int step_id, String command, int on_fail_step_id) throws Exception
	{
		JobstepInfo step = AgentFixture.step(job_id, step_id, command);
		// on_fail_action is 1 only when a fallback step is given, so addStep(job, 1, sql, 3) sends
		// a failure of step 1 to step 3.
		step.on_fail_action = on_fail_step_id > 0 ? 1 : 0;
		step.on_fail_step_id = on_fail_step_id;
		AgentFixture.update(3, 1, step);
	}

	/** A once schedule, millis from now. */
	static void runIn(int job_id, long millis) throws Exception
	{
		// Start and end date are both the day of the target time, and the window runs from that
		// instant to 23:59:59.
		long time = System.currentTimeMillis() + millis;
		JobscheduleInfo schedule = new JobscheduleInfo();
		schedule.job_id = job_id;
		schedule.name = "once-" + System.nanoTime();
		schedule.enabled = 1;
		schedule.freq_type = 1;
		schedule.freq_subday_type = 1;
		schedule.active_start_date = new Date(time);
		schedule.active_end_date = new Date(time);
		schedule.active_start_time = new Time(time);
		schedule.active_end_time = Time.valueOf("23:59:59");
		// Failing here on a non-positive flag shows a rejected schedule at once instead of as
		// missing history later.
		assertTrue(AgentFixture.update(2, 1, schedule).flag > 0);
	}

	/**
	 * Renders each history row as step_id:run_status:message plus a newline, in instance_id order,
	 * so a run of steps 1 then 3 reads "1:0:..." before "3:1:..."; the assertions match on this
	 * text.
	 */
	static String history(int job_id) throws Exception
	{
		Connection conn = AgentFixture.db();
		ResultSet rs = conn.createStatement().executeQuery("select step_id, run_status, message from"
			+ " SYSTEM.SYSDBA.sysjobhistory where job_id = " + job_id + " order by instance_id");
		StringBuffer rows = new StringBuffer();
		while (rs.next())
			rows.append(rs.getInt(1)).append(':').append(rs.getInt(2)).append(':').append(rs.getString(3)).append('\n');
		conn.close();
		return rows.toString();
	}

	static int historyRows(int job_id) throws Exception
	{
		return AgentFixture.count("select count(*) from SYSTEM.SYSDBA.sysjobhistory where job_id = " + job_id);
	}

	@Test
	public void timedRunRoutesAFailedStepAndRecordsMailsAndWritesItsResult() throws Exception
	{
		// This operator's address is the one whose mails are counted at the end; with notify level
		// 3 on the job, the run is expected to mail it once.
		int operator_id = AgentFixture.operator("runner@run.test", 1).id;
		File output = new File("target/job-output.txt");
		// Removing the file first means the content checked at the end comes only from this run.
		output.delete();
		int job_id = createJob("SYSDBA", "SYSDBA", operator_id, 3, 0, output.getAbsolutePath());
		// Step 1 fails because the table does not exist and routes to step 3; there is no step 2,
		// so the history must show the jump from 1 to 3.
		addStep(job_id, 1, "insert into no_such_table values(1)", 3);
		addStep(job_id, 3, "create table if not exists run_t(id int); insert into run_t values(1)", 0);
		runIn(job_id, 2000);

		// Three rows: the failed step 1, the successful step 3 and the job row with step_id 0.
		AgentFixture.waitFor(() -> historyRows(job_id) == 3);
		String history = history(job_id);
		assertTrue(history, history.startsWith("1:0:作业步 1 执行失败。"));
		assertTrue(history, history.contains("3:1:作业步 3 执行完毕"));
		// The job row has step_id 0 and status 0 and names the first and the last executed step.
		assertTrue(history, history.contains("0:0:作业名为："));
		assertTrue(history, history.contains("开始作业步为：1  最后执行的作业步为：3"));
		AgentFixture.waitFor(() -> AgentFixture.mailsTo("runner@run.test") == 1);
		// The output file must hold the step result text, read back as UTF-8 because the message
		// is Chinese.
		assertTrue(new String(Files.readAllBytes(output.toPath()), "UTF-8").contains("作业步 3 执行完毕"));
	}

	@Test
	public void storedScheduleIsArmedAtStart() throws Exception
	{
		Connection conn = AgentFixture.db();
		// A schedule whose job_id -1 matches no job is stored directly in the table, so the
		// restarted agent has to arm the stored schedules with this row present.
		conn.createStatement().executeUpdate("insert into SYSTEM.SYSDBA.sysjobschedules(job_id, name, enabled, freq_type,"
			+ " active_start_date, active_end_date, active_start_time, active_end_time) values(-1, 'orphan', 1, 4,"
			+ " '2026-01-01', '2099-12-31', '00:00:00', '23:59:59')");
		conn.close();
		int job_id = createJob("SYSDBA", "SYSDBA", 0, 0, 0, null);
		addStep(job_id, 1, "select 1", 0);
		// The 5000 ms lead leaves room to stop and restart the agent before the schedule fires, so
		// the run has to come from what the new agent read at start.
		runIn(job_id, 5000);
		AgentFixture.stopAgent();
		AgentFixture.agent();
		// Two rows: the one step and the job row.
		AgentFixture.waitFor(() -> historyRows(job_id) == 2);
	}

	@Test
	public void fullBackupRetriesADuplicateTargetUnderANewName() throws Exception
	{
		String alias = "db" + System.currentTimeMillis();
		int job_id = createJob("SYSDBA", "SYSDBA", 0, 0, 0, null);
		// The target name is fixed, so the second run meets an existing file; the test expects the
		// agent to retry under a name beginning with the alias and an underscore.
		addStep(job_id, 1, "select SF_BAK_FULL('" + alias + "','" + alias + "(1).bak',-1)", 0);
		runIn(job_id, 2000);
		AgentFixture.waitFor(() -> historyRows(job_id) == 2);
		// The second run is scheduled only after the first run's two rows are in, so the runs
		// cannot overlap; four rows means both have finished.
		runIn(job_id, 1000);
		AgentFixture.waitFor(() -> historyRows(job_id) == 4);

		// split gives one more piece than there are matches when each match is followed by text,
		// which holds because the job row comes after each step row; two matches give three
		// pieces, so both runs must report the full backup as done.
		assertEquals(2, history(job_id).split("1:1:备份数据成功\n作业步 完全备份 执行完毕").length - 1);
		Vector names = new Vector();
		// The agent's backup list must hold both the original target and the renamed file.
		Vector backups = AgentFixture.query(8, 4, new BackupInfo()).rows;
		for (int i = 0; i < backups.size(); i++)
			names.addElement(((BackupInfo) backups.elementAt(i)).name);
		assertTrue(names.toString(), names.contains(alias + "(1).bak"));
		// Exactly one file carries the alias_ prefix, the name the retry chose, and the original
		// file must still have content, so the retry did not overwrite it.
		String renamed[] = new File("target/backup").list((dir, name) -> name.startsWith(alias + "_"));
		assertEquals(1, renamed.length);
		assertTrue(names.contains(renamed[0]));
		assertTrue(new File("target/backup", alias + "(1).bak").length() > 0);
	}

	@Test
	public void deleteLevelAlwaysRemovesTheJobAfterItsRun() throws Exception
	{
		// delete_level 3 is the level that the test name calls always.
		int job_id = createJob("SYSDBA", "SYSDBA", 0, 0, 3, null);
		addStep(job_id, 1, "select 1", 0);
		runIn(job_id, 2000);
		AgentFixture.waitFor(() -> AgentFixture.count("select count(*) from SYSTEM.SYSDBA.sysjobs where job_id = " + job_id) == 0);
		// A short pause before the counts gives the agent time to finish removing the rows that
		// belong to the job.
		Thread.sleep(500);
		// Even the run's own history is expected to go with the job.
		assertEquals(0, historyRows(job_id));
		assertEquals(0, AgentFixture.count("select count(*) from SYSTEM.SYSDBA.sysjobsteps where job_id = " + job_id));
		assertEquals(0, AgentFixture.count("select count(*) from SYSTEM.SYSDBA.sysjobschedules where job_id = " + job_id));
	}

	@Test
	public void ownerWhoseLoginFailsHasAllItsJobsDisabled() throws Exception
	{
		Connection conn = AgentFixture.db();
		// The owner exists with password 'right', so the stored password 'wrong' fails at login
		// for both jobs.
		conn.createStatement().execute("create user if not exists RUN_OWNER password 'right'");
		conn.close();
		int job_id = createJob("RUN_OWNER", "wrong", 0, 0, 0, null);
		// The second job gets no step or schedule and never runs, yet it must be disabled too,
		// because the login failure disables every job of the owner.
		int other = createJob("RUN_OWNER", "wrong", 0, 0, 0, null);
		addStep(job_id, 1, "select 1", 0);
		runIn(job_id, 2000);
		AgentFixture.waitFor(() -> AgentFixture.count("select count(*) from SYSTEM.SYSDBA.sysjobs"
			+ " where enabled = 0 and job_id in (" + job_id + "," + other + ")") == 2);
		// Only the job row is written, with step_id 0 and status 0, since no step ran.
		AgentFixture.waitFor(() -> historyRows(job_id) == 1);
		assertTrue(history(job_id).startsWith("0:0:"));
	}
}
