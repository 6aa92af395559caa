/*
 * Gives a job's next run or first upcoming run; null means none.
 */
package com.dm.agent.schedule;

import java.sql.Timestamp;

public interface Schedule {
	
	public Timestamp getNext();
	
	public Timestamp getCurrent();
}
