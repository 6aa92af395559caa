/*
 * Operation codes numbered consecutively from CREAT = 1, each one more than the one before.
 */
package com.dm.agent.util;

public class Operation
{
	/**
	 * 新建
	 */
	public static final int CREAT = 1;
	/**
	 * 删除
	 */
	public static final int DELETE = CREAT + 1;
	/**
	 * 编辑
	 */
	public static final int EDIT = DELETE + 1;
	/**
	 * 查询
	 */
	public static final int SELECT = EDIT + 1;
	/**
	 * 历史记录查询
	 */
	public static final int HISTORYQUERY = SELECT + 1;
	/**
	 * 启动
	 */
	public static final int ENABLE = HISTORYQUERY + 1;
	/**
	 * 禁用
	 */
	public static final int DISABLE =  ENABLE + 1;
	/**
	 * 查询历史记录
	 */
	public static final int QUERY = DISABLE + 1;
	/**
	 * 按条件查询
	 */
	public static final int CONDITION_SELECT = QUERY + 1;
	/**
	 * 按类型查询
	 */
	public static final int TYPE_SELECT = CONDITION_SELECT + 1;
	/**
	 * 按是否启用查询
	 */
	public static final int ENABLED_SELECT = TYPE_SELECT + 1;
	
	/**
	 * 获得操作的总数
	 */
	public static int getCount()
	{
		// Codes start at 1 with no gaps, so the last code, 11, is also the number of operations; a
		// new code has to follow ENABLED_SELECT and be returned here.
		return ENABLED_SELECT;
	}
}
