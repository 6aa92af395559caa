/*
 * Byte-stream transport contract: open and close a link, report whether it is closed, and read or
 * write byte ranges of a caller's array.
 */
package com.dm.net;

public interface DmConnection
{
	int open()
		throws DmNetException;

	boolean close();
	
	boolean isClosed();

	int write(byte buf[], int off, int len)
		throws DmNetException;

	int read(byte buf[], int off, int len)
		throws DmNetException;

}
