/*
 * Two int codes telling creating (0) apart from editing (1).
 */
package com.dm.agent.util;

public class CreateOrEdit {
	
	public static final int  CREAT = 0;
	public static final int  EDIT = 1;

}
