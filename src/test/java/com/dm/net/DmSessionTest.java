/*
 * Checks DmSession login on the native port of the fixture's server: the right password succeeds
 * and yields the database name SYSTEM, while a wrong one returns false.
 */
package com.dm.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dm.agent.AgentFixture;

import org.junit.Test;

public class DmSessionTest
{
	@Test
	public void loginAnswersTheDatabaseNameOnlyForTheRightPassword() throws Exception
	{
		AgentFixture.server();
		DmSession session = new DmSession();
		session.connect(new DmSocketConnection(AgentFixture.HOST, AgentFixture.dmPort()));
		assertTrue(session.login("SYSDBA", "SYSDBA"));
		assertEquals("SYSTEM", session.getDbname());
		assertTrue(session.logout());

		// The failing attempt uses a new connection made after the logout.
		session.connect(new DmSocketConnection(AgentFixture.HOST, AgentFixture.dmPort()));
		assertFalse(session.login("SYSDBA", "wrong"));
		session.logout();
	}
}
