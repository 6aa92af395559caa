/*
 * Codes for the agent's system tables, numbered consecutively from SYSJOBS = 1.
 */
package com.dm.agent.util;

public class Table
{
	/**
	 * 工作表
	 */
	public static final int SYSJOBS = 1;
	/**
	 * 工作调度表
	 */
	public static final int SYSJOBSCHEDULES = SYSJOBS + 1;
	/**
	 * 工作步骤表
	 */
	public static final int SYSJOBSTEPS = SYSJOBSCHEDULES + 1;
	/**
	 * 操作员表
	 */
	public static final int SYSOPERATORS = SYSJOBSTEPS + 1;
	/**
	 * 工作历史表
	 */
	public static final int SYSJOBHISTORY = SYSOPERATORS + 1;
	/**
	 * 告警表
	 */
	public static final int SYSALARM = SYSJOBHISTORY + 1;
	/**
	 * 通知表
	 */
	public static final int SYSNOTIFICATION = SYSALARM + 1;
	/**
	 * 备份表
	 */
	public static final int SYSBACKUPS = SYSNOTIFICATION + 1;
	/**
	 * 备份设备表
	 */
	public static final int SYSDEVICES = SYSBACKUPS + 1;
	
	/**
	 * 获得表的总数
	 */
	public static int getCount()
	{
		// Numbering starts at 1 without gaps, so the last code, 9, equals the number of tables.
		return SYSDEVICES;
	}
}
