package com.dm.agent;

import com.dm.agent.base.OutInSocket;
import com.dm.agent.base.SockFactory;
import com.dm.agent.object.JobbaseInfo;
import com.dm.agent.object.JobstepInfo;
import com.dm.agent.object.OperatorInfo;
import com.dm.agent.util.AgentParams;
import com.dm.agent.util.Constant;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import dm.standin.DmServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

/**
 * The stand-ins the tests share, started once per test JVM: the stand-in database server (in this
 * JVM), GreenMail on 127.0.0.1:25, and the agent in its own JVM started through JAgentConsole.main
 * with the settings of Connect.cfg (its work directory is target/out/JAgent/agent).
 */
public class AgentFixture
{
	public static final String HOST = "127.0.0.1";
	public static final File LOG = new File(Constant.LOG_FILE_NAME);
	private static boolean serverStarted;
	private static GreenMail mail;
	private static Process agent;

	public static int agentPort()
	{
		return AgentParams.getInstance().getAgentPort();
	}

	public static int dmPort()
	{
		return AgentParams.getInstance().getLoginHostPort();
	}

	public static synchronized void server() throws Exception
	{
		if (!serverStarted)
			DmServer.main(new String[] { String.valueOf(dmPort()), "src/main/sql/schema.sql", "target/backup" });
		serverStarted = true;
	}

	public static synchronized GreenMail mail()
	{
		if (mail == null)
		{
			mail = new GreenMail(new ServerSetup(25, HOST, "smtp"));
			mail.setUser("agent@localhost", "agent", "secret");
			mail.start();
		}
		return mail;
	}

	/** The shared agent, started with "debug" when it is not running. */
	public static synchronized void agent() throws Exception
	{
		server();
		mail();
		if (agent != null && agent.isAlive())
			return;
		agent = startAgent(new File("target/agent-out.txt"), "SYSDBA", "SYSDBA", "debug");
		final long logStart = LOG.length();
		waitFor(() -> logSince(logStart).contains("处监听"));
	}

	/** Sends EXIT_AGENT to the shared agent, if it runs, and waits for its end. */
	public static synchronized void stopAgent() throws Exception
	{
		if (agent == null || !agent.isAlive())
			return;
		OutInSocket socket = SockFactory.createSock(HOST, agentPort());
		socket.writeInt(Constant.EXIT_AGENT);
		socket.flush();
		agent.waitFor();
		socket.close();
	}

	public static Process startAgent(File out, String... args) throws Exception
	{
		List command = new ArrayList();
		command.add(System.getProperty("java.home") + "/bin/java");
		command.addAll(Arrays.asList(System.getProperty("agent.jvm").split(" ")));
		command.add("-cp");
		command.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
		command.add("com.dm.agent.serv.JAgentConsole");
		command.addAll(Arrays.asList(args));
		final Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			public void run()
			{
				process.destroy();
			}
		});
		return process;
	}

	public static String logSince(long offset) throws Exception
	{
		if (!LOG.exists())
			return "";
		byte all[] = Files.readAllBytes(LOG.toPath());
		int from = (int) Math.min(offset, all.length);
		return new String(all, from, all.length - from, StandardCharsets.UTF_8);
	}

	/** Waits up to 20 s for the condition to give true. */
	public static void waitFor(Callable condition) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			if (Boolean.TRUE.equals(condition.call()))
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("condition not met in 20 s");
	}

	/** A request answered with int flag and a String. */
	public static Reply update(int table, int operation, Object object) throws Exception
	{
		return request(table, operation, object, false);
	}

	/** A query: int count, that many objects, then int flag and a String. */
	public static Reply query(int table, int operation, Object object) throws Exception
	{
		return request(table, operation, object, true);
	}

	private static Reply request(int table, int operation, Object object, boolean query) throws Exception
	{
		OutInSocket socket = SockFactory.createSock(HOST, agentPort());
		socket.setSoTimeout(20000);
		socket.writeInt(table);
		socket.writeInt(operation);
		socket.writeObject(object);
		socket.flush();
		Reply reply = new Reply();
		if (query)
		{
			int count = socket.readInt();
			for (int i = 0; i < count; i++)
				reply.rows.addElement(socket.readObject());
		}
		reply.flag = socket.readInt();
		reply.message = String.valueOf(socket.readObject());
		socket.close();
		return reply;
	}

	public static class Reply
	{
		public int flag;
		public String message;
		public Vector rows = new Vector();
	}

	/** An enabled job of type T owned by SYSDBA, starting at step 1. */
	public static JobbaseInfo job(String name)
	{
		JobbaseInfo job = new JobbaseInfo();
		job.name = name;
		job.type = "T";
		job.enabled = 1;
		job.start_step_id = 1;
		job.owner_sid = "SYSDBA";
		job.owner_pwd = "SYSDBA";
		return job;
	}

	/** A SQL step; it ends the job whatever its result. */
	public static JobstepInfo step(int job_id, int step_id, String command)
	{
		JobstepInfo step = new JobstepInfo();
		step.job_id = job_id;
		step.step_id = step_id;
		step.step_name = "step" + step_id;
		step.command = command;
		step.subsystem = "SQL";
		step.database_name = "SYSTEM";
		return step;
	}

	/** An operator created over the agent port, named by its address. */
	public static OperatorInfo operator(String address, int enabled) throws Exception
	{
		OperatorInfo operator = new OperatorInfo();
		operator.name = address;
		operator.email_address = address;
		operator.enabled = enabled;
		operator.id = update(4, 1, operator).flag;
		return operator;
	}

	/** A session on the stand-in database, as a second client of the server sees it. */
	public static Connection db() throws Exception
	{
		return DriverManager.getConnection("jdbc:h2:tcp://" + HOST + ":" + (dmPort() + 1) + "/mem:SYSTEM", "SYSDBA",
			"SYSDBA");
	}

	public static int count(String sql) throws Exception
	{
		Connection conn = db();
		ResultSet rs = conn.createStatement().executeQuery(sql);
		rs.next();
		int count = rs.getInt(1);
		conn.close();
		return count;
	}

	/** Mails received so far in the mailbox of the address. */
	public static int mailsTo(String address) throws Exception
	{
		GreenMailUser user = mail().getManagers().getUserManager().getUserByEmail(address);
		return (user == null) ? 0 : mail().getManagers().getImapHostManager().getInbox(user).getMessageCount();
	}
}
