/*
 * Int codes, each a distinct power of two: 1, 4, 8, 16.
 */
package com.dm.agent.util;

public class Frequency {
	
	public static final int ONCE = 1;
	public static final int EVERYDAY = 4;
	public static final int WEEK = 8;
	public static final int MONTH = 16;

}
