/*
 * Measures wall-clock milliseconds between start and stop, or up to now while running; -1 marks an
 * unset time, and reset returns to that state.
 */
package com.dm.agent.util;

public class StopWatch
{
	private long startTime = -1;
	private long stopTime = -1;
	private boolean running = false;
	
	public StopWatch start()
	{
		startTime = System.currentTimeMillis();
		running = true;
		return this;
	}
	
	public StopWatch stop()
	{
		stopTime = System.currentTimeMillis();
		running = false;
		return this;
	}
	
	public long getElapsedTime()
	{
		// A watch that was never started gives 0, even if stop was called.
		if (startTime == -1)
			return 0;
		if (running)
			return System.currentTimeMillis() - startTime;
		return stopTime - startTime;
	}
	
	public StopWatch reset()
	{
		startTime = -1;
		stopTime = -1;
		running = false;
		return this;
	}
}
