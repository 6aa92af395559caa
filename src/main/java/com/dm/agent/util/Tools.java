/*
 * Date stamps and the agent's message sink. Every println overload funnels into print, which
 * stamps the text with getCurrentDatetime. print then sends it to stdout in debug mode, to the
 * MessageStatus text area when that is set and the build is not a release, and in every case to
 * LogWriter.
 */
package com.dm.agent.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JTextArea;

public class Tools
{
	/**
	 * 获取时间戳，精确到天
	 * 
	 * @return "年-月-日" 格式的字符串
	 */
	public static String getCurrentDate()
	{
		GregorianCalendar run_date = new GregorianCalendar();
		int year = run_date.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, and neither the month nor the day is zero-padded.
		int month = run_date.get(Calendar.MONTH) + 1;
		int day = run_date.get(Calendar.DATE);
		
		return year + "-" + month + "-" + day;
	}
	
	/**
	 * 获取时间戳，精确到秒
	 * 
	 * @return 当前的时间戳
	 */
	public static String getCurrentDatetime()
	{
		DateFormat mediumDateFormat =
			DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
			
		return mediumDateFormat.format(new Date());
	}
	
	/**
	 * 显示异常信息
	 * 
	 * @param es
	 */
	public static void printException(Exception es)
	{
		if (Constant.DEBUG)
			es.printStackTrace();
	}
	
	/**
	 * 写入的消息的控制台
	 */
	public static JTextArea MessageStatus = null;
	
	/** 打印int型数据 */
	public static void println(int number)
	{
		print(String.valueOf(number));
	}
	
	/** 打印boolean型数据 */
	public static void println(boolean flag)
	{
		// Unlike the other overloads, this one puts a space before the value.
		print(" " + flag);
	}
	
	/** 打印Object型数据 */
	public static void println(Object object)
	{
		if (object != null)
			print(object.toString());
		else
			print("null");
	}
	
	/**
	 * 写入消息到控制台
	 */
	private static void print(String message)
	{
		if (Constant.DEBUG)
			System.out.println(message);
		
		StringBuffer str = new StringBuffer(getCurrentDatetime());
		str.append("  ").append(message).append("\r\n");
		
		if (!Constant.RELEASE && MessageStatus != null)
		{
			// Past 1,048,576 characters the area is emptied before appending, which keeps its size
			// bounded.
			if (MessageStatus.getText().length() > 1024 * 1024) // 1m
			{
				MessageStatus.setText("");
			}
			
			MessageStatus.append(str.toString());
			MessageStatus.setCaretPosition(MessageStatus.getText().length());
		}
		
		LogWriter.getInstance().writeIntoLog(str.toString());
	}
}
