/*
 * Int codes, each a distinct power of two: 1, 2, 4, 8.
 */
package com.dm.agent.util;

public class Everyday {
	
	public static final int APPOINTED =1;
	public static final int SECOND = 2;
	public static final int MINUTE = 4;
	public static final int HOUR = 8;

}
