/*
 * Calls the agent's utility classes directly. It covers the config round trip through
 * PropertyFile, which must store email_password in a form that does not contain its plain value,
 * the file cipher of Constant.codeFile, the log writer and its rollover, the mail sender, and the
 * database connection built from AgentParams. The config test expects the saved email_password to
 * read as secret before it starts. The mail and connection tests start the fixture's mail or
 * database server first.
 */
package com.dm.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dm.agent.AgentFixture;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.Test;

/** The public calls that the program itself does not make. */
public class LibraryTest
{
	@Test
	public void configIsWrittenWithTheMailPasswordEncryptedAndReadBackPlain() throws Exception
	{
		Properties props = new Properties();
		assertTrue(PropertyFile.readFromFile(props));
		assertEquals("secret", props.getProperty("email_password"));
		assertTrue(PropertyFile.writeIntoFile(props));

		Properties stored = new Properties();
		FileInputStream in = new FileInputStream(Constant.CONFIG_FILE);
		stored.load(in);
		in.close();
		// Loaded with plain Properties, the stored value must not contain the password, while
		// readFromFile gives back exactly the same map.
		assertFalse(stored.getProperty("email_password").contains("secret"));
		Properties read = new Properties();
		assertTrue(PropertyFile.readFromFile(read));
		assertEquals(props, read);

		// a missing key is refused and the saved settings stay
		read.remove("email_smtp");
		assertFalse(PropertyFile.writeIntoFile(read));
		Properties kept = new Properties();
		assertTrue(PropertyFile.readFromFile(kept));
		assertEquals(props, kept);
	}

	@Test
	public void encryptedFileGivesChineseTextBack() throws Exception
	{
		String file = new File("target/code-file.bin").getPath();
		// A round trip with the same key must give back the Chinese text unchanged.
		assertTrue(Constant.codeFile.encryptAndWriteToFile("作业执行结果", "key", file));
		assertEquals("作业执行结果", Constant.codeFile.readFromFileAndDecrypt("key", file));
	}

	@Test
	public void logIsWrittenReadAndRenamedPastTwoMegabytes() throws Exception
	{
		LogWriter log = LogWriter.getInstance();
		String line = "log line " + System.nanoTime();
		log.writeIntoLog(line + "\r\n");
		assertTrue(log.readFromLog().contains(line));

		StringBuffer big = new StringBuffer();
		// The loop stops at the first length above 2 MiB: 2097152 is a multiple of 16, so one more
		// append gives 2097168 characters.
		while (big.length() <= 2 * 1024 * 1024)
			big.append("0123456789abcdef");
		log.writeIntoLog(big.toString());
		File dir = new File(Constant.USER_DIR);
		// Rotated logs are counted by their jagent( prefix before and after logBackup; one more of
		// them and no current log file show that the log was renamed.
		int before = dir.list((d, name) -> name.startsWith("jagent(")).length;
		log.logBackup();
		assertFalse(new File(Constant.LOG_FILE_NAME).exists());
		assertEquals(before + 1, dir.list((d, name) -> name.startsWith("jagent(")).length);
	}

	@Test
	public void mailReachesEveryCommaSeparatedRecipient() throws Exception
	{
		AgentFixture.mail();
		// One call with ", " between the addresses must report success and deliver exactly one
		// mail to each.
		assertEquals("邮件发送成功", EmailSending.send("one@lib.test, two@lib.test", "作业执行结果"));
		assertEquals(1, AgentFixture.mailsTo("one@lib.test"));
		assertEquals(1, AgentFixture.mailsTo("two@lib.test"));
	}

	@Test
	public void databaseConnectionFromTheSavedSettings() throws Exception
	{
		AgentFixture.server();
		// The login is set on AgentParams before getConnection, which the test expects to give a
		// working connection to the job tables.
		AgentParams.getInstance().setLoginInfo("SYSDBA", "SYSDBA");
		Connection conn = JDatabase.getInstance().getConnection();
		ResultSet rs = conn.createStatement().executeQuery("select count(*) from SYSTEM.SYSDBA.sysjobs");
		assertTrue(rs.next());
		conn.close();
	}
}
