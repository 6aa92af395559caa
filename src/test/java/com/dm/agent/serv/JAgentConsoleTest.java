/*
 * Runs the console as a separate process. The test waits for the listening line in the log and
 * checks the config path printed on standard output. A bare connection closed early must not end
 * the listening, CHECK_ALIVE must be echoed back, and EXIT_AGENT must end the process. A second
 * test checks that a single argument makes the console refuse to start.
 */
package com.dm.agent.serv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dm.agent.AgentFixture;
import com.dm.agent.base.OutInSocket;
import com.dm.agent.base.SockFactory;
import com.dm.agent.util.Constant;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class JAgentConsoleTest
{
	@Test(timeout = 60000)
	public void startsListensAnswersAliveAndExits() throws Exception
	{
		// The shared agent is stopped first, so this process can take the agent port.
		AgentFixture.stopAgent();
		AgentFixture.server();
		File out = new File("target/console-out.txt");
		// The log is read only from this offset, so lines from earlier runs cannot satisfy the
		// wait.
		long logStart = AgentFixture.LOG.length();
		Process agent = AgentFixture.startAgent(out, "SYSDBA", "SYSDBA", "debug");
		AgentFixture.waitFor(() -> AgentFixture.logSince(logStart).contains("代理服务在端口：" + AgentFixture.agentPort() + " 处监听"));
		// Standard output and error both go to the out file, which is where the config path is
		// printed.
		assertTrue(new String(Files.readAllBytes(out.toPath()), "UTF-8").contains("Constant.CONFIG_FILE:" + Constant.CONFIG_FILE));

		// a connection closed before its stream header does not end the listening
		new Socket(AgentFixture.HOST, AgentFixture.agentPort()).close();
		OutInSocket socket = SockFactory.createSock(AgentFixture.HOST, AgentFixture.agentPort());
		socket.writeInt(Constant.CHECK_ALIVE);
		socket.flush();
		// The agent answers CHECK_ALIVE with the same int.
		assertEquals(Constant.CHECK_ALIVE, socket.readInt());
		socket.close();

		socket = SockFactory.createSock(AgentFixture.HOST, AgentFixture.agentPort());
		socket.writeInt(Constant.EXIT_AGENT);
		socket.flush();
		// Returns false if the process is still running after 20 seconds.
		assertTrue(agent.waitFor(20, TimeUnit.SECONDS));
		assertTrue(AgentFixture.logSince(logStart).contains("代理服务接收到退出命令"));
	}

	@Test
	public void wrongArgumentCountIsRefused() throws Exception
	{
		File out = new File("target/console-wrong.txt");
		// One argument where three are given elsewhere.
		Process agent = AgentFixture.startAgent(out, "SYSDBA");
		assertTrue(agent.waitFor(20, TimeUnit.SECONDS));
		assertTrue(new String(Files.readAllBytes(out.toPath()), "UTF-8").contains("参数输入不正确"));
	}
}
