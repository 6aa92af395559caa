package com.dm.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Socket-backed DmConnection that either connects to a host and port on open() or wraps a socket
 * it was given. Reads and writes go through buffered streams created in open(), so open() must run
 * before read or write. Closed state is tracked only by whether the socket reference is null.
 */
public class DmSocketConnection implements DmConnection
{
	private String host;
	private int port;
	private Socket socket;
	private BufferedInputStream input;
	private BufferedOutputStream output;
	
	/**
	 * For a wrapped socket, host and port are filled in from the socket during open().
	 */
	public DmSocketConnection(Socket sock)
	{
		socket = sock;
		host = null;
		port = 0;
	}

	public DmSocketConnection(String host, int port)
	{
		this.host = host;
		this.port = port;
		socket = null;
	}

	public int open()
		throws DmNetException
	{
		try
		{
			if (socket == null)
			{
				socket = new Socket(host, port);
			}
			else
			{
				host = socket.getInetAddress().getHostName();
				port = socket.getPort();
			}
			input = new BufferedInputStream(socket.getInputStream());
			output = new BufferedOutputStream(socket.getOutputStream());
		}
		catch (Exception ex)
		{
			throw new DmNetException("connection open error, " + ex.getMessage());
		}
		// Returns the remote port, not a status code.
		return port;
	}

	public boolean close()
	{
		if (isClosed())
		{
			return true;
		}
		try
		{
			socket.close();
		}
		catch (Exception ex)
		{
			// The reference is dropped even when closing fails, so isClosed() reports true
			// afterwards.
			socket = null;
			return false;
		}
		socket = null;
		return true;
	}

	public boolean isClosed()
	{
		return (socket == null);
	}

	public int write(byte buf[], int off, int len)
	throws DmNetException
	{
		try
		{
			output.write(buf, off, len);
			// Flushes on every call, so each write reaches the socket before returning.
			output.flush();
		}
		catch (IOException ex)
		{
			throw new DmNetException("send error : " + ex.getMessage());
		}
		return len;
	}

	public int read(byte buf[], int off, int len)
		throws DmNetException
	{
		int recv = 0;
		try
		{
			// Returns -1 at end of stream; DmSession's read loops treat this as an error.
			recv = input.read(buf, off, len);
		}
		catch (IOException ex)
		{
			throw new DmNetException("recv error : " + ex.getMessage());
		}
		return recv;
	}

}
