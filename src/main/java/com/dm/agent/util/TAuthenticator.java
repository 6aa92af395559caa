/*
 * Supplies a fixed user name and password to JavaMail; init must run before a session asks for
 * them, or both are null.
 */
package com.dm.agent.util;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

class TAuthenticator extends Authenticator
{
	private String user = null;
	private String password = null;

	public void init(String user, String passwd)
	{
		this.user = user;
		this.password = passwd;

	}

	public PasswordAuthentication getPasswordAuthentication()
	{
		return new PasswordAuthentication(user, password);
	}
}
