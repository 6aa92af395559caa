/*
 * Appends timestamped messages from Tools to the file named by Constant.LOG_FILE_NAME, reads that
 * file back whole, and renames it aside once it passes 2 MB. The file handle is set lazily by
 * writeIntoLog, so readFromLog and logBackup rely on a write having happened first.
 */
package com.dm.agent.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * 日志写入类
 */
public class LogWriter
{
	private static LogWriter instance = new LogWriter();
	private File logFile;
	private BufferedWriter writer = null;
	private final int MAX_LOG_SIZE = 1024 * 1024 * 2;
	
	/**
	 * 单例模式
	 */
	private LogWriter()
	{
	}

	public static LogWriter getInstance()
	{
		return instance;
	}
	
	/**
	 * 将数据写入日志
	 * 
	 * @param message
	 */
	public void writeIntoLog(String message)
	{
		try
		{
			if (logFile == null)
				logFile = new File(Constant.LOG_FILE_NAME);
				
			// Each message opens the file in append mode and closes it again, so nothing stays
			// buffered between calls; the writer field only keeps the last writer for close.
			writer = new BufferedWriter(new FileWriter(logFile, true));
			writer.write(message);
			writer.close();
		}
		catch (Exception es)
		{
			Tools.printException(es);
		}
	}
	
	/**
	 * 从日志文件中读取数据
	 * @return 日志文件的内容
	 */
	public String readFromLog()
	{
		try
		{
			// Before any writeIntoLog, logFile is null and this line ends in the catch, which
			// returns an empty string just as a missing file does.
			if (logFile.exists())
			{
				BufferedReader infile = new BufferedReader(new FileReader(logFile));
				char[] content = new char[2048];
				int count = infile.read(content, 0, content.length);
				StringBuffer str = new StringBuffer();
		
				// read returns -1 at end of file, so an empty file gives an empty string.
				while (count >= 0)
				{
					str.append(content, 0, count);
					count = infile.read(content, 0, content.length);
				}
				
				infile.close();
				content = null;
				return str.toString();
			}
			return "";
		}
		catch (Exception es)
		{
			Tools.printException(es);
			return "";
		}
	}
	
	
	public void logBackup()
	{
		// 控制日志文件大小
		if (logFile.length() > MAX_LOG_SIZE)
		{
			StringBuffer newFile = null;
			int start = logFile.getAbsolutePath().lastIndexOf(".log");
			newFile = new StringBuffer(logFile.getAbsolutePath().substring(0, start));
			// Colons in the datetime text are replaced, so "agent.log" becomes
			// "agent(<timestamp>).log" in the same directory.
			String timestamp = Tools.getCurrentDatetime().replaceAll(":", "-");
			newFile.append("(").append(timestamp).append(").log");
			
			try
			{
				File file = new File(Constant.LOG_FILE_NAME);
				File newfile = new File(newFile.toString());
				// The full log is moved aside; the next writeIntoLog recreates the file by its
				// name.
				boolean flag = file.renameTo(newfile);
				
				if (!flag)
				{
					System.out.println("rename failed");
				}
				
			}
			catch (Exception es)
			{
				Tools.printException(es);
			}
		}
	}
	
	/**
	 * 关闭writer
	 */
	public void close()
	{
		try
		{
			if (writer != null)
				writer.close();
		}
		catch (Exception es)
		{
			Tools.printException(es);
		}
	}
}
