/*
 * Codes that choose when an email is sent: never, on success, on failure or on completion.
 */
package com.dm.agent.util;

public class Notify
{
	/** 从不 */
	public static final int NEVER = 0;
	/** 成功时发电子邮件 */
	public static final int SUCCEEDED = 1;
	/** 失败时发电子邮件 */
	public static final int FAILED = 2;
	/** 完成时发电子邮件 */
	public static final int COMPLETED = 3;
}
