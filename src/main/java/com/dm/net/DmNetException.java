package com.dm.net;

import java.io.IOException;

/**
 * Checked I/O exception for transport errors, protocol errors and malformed messages.
 */
public class DmNetException extends IOException
{
	public DmNetException()
	{
		super();
	}

	public DmNetException(String msg)
	{
		super(msg);
	}

}
