/*
 * Keeps an in-memory cache of enabled alarms, grouped by message number. The cache is loaded from
 * the sysalerts table each time an instance is constructed, and is then changed through the static
 * add and remove methods. The map is static, so every instance and caller shares it. Its keys are
 * Integer message numbers, and each value is a Vector of Alarms for that number. addAlarm and
 * delAlarm return the message number when a key is created or dropped and 1 otherwise, so a caller
 * can tell when a message starts or stops being watched. getErrorCode lists the keys currently
 * held.
 */
package com.dm.agent.serv;

import com.dm.agent.object.AlarmInfo;
import com.dm.agent.object.Alarms;
import com.dm.agent.util.Constant;
import com.dm.agent.util.DBHandle;
import com.dm.agent.util.Tools;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class ActiveAlarms
{

	/**
	 * Maps an Integer message number to a Vector of Alarms. Through the methods below, a key
	 * exists only while its Vector is non-empty, because delAlarm drops a key as soon as its
	 * Vector empties.
	 */
	public static Map activeAlarm = new HashMap();	//缓冲表，按消息号存放警报
	DBHandle dbHandle = new DBHandle();

	/**
	 * 代理缓冲，管理从库中获取的信息
	 * @param cnn
	 */
	public ActiveAlarms(Connection cnn)
	{
		try
		{
			//设置连接
			dbHandle.setConnection(cnn);
			// Any failure while setting up or loading is printed and swallowed, so the constructor
			// never throws and the cache may be left partly filled.
			loadAlarms();
		}
		catch(Exception es)
		{
			Tools.printException(es);
		}
	}


          /**
           * 从库中加载所有处于启用状态的警报信息
           *
           */
          private void loadAlarms() {
                    StringBuffer sql = new StringBuffer();
                    sql.append("select * from SYSTEM.SYSDBA.sysalerts where enabled = 1");

                    try
                    {
                              // Each row goes straight into the static cache through addAlarm, so
                              // constructing a second instance appends the same alarms again under
                              // their message numbers.
                              ResultSet rs = dbHandle.executeQuery(sql.toString());
                              Alarms alarm = null;

                              while(rs.next())
                              {
                                        alarm = new Alarms();
                                        alarm.id = rs.getInt("id");
                                        alarm.name = rs.getString("name");
                                        alarm.message_id = rs.getInt("message_id");
                                        alarm.severity = rs.getInt("severity");
                                        alarm.notification_message = rs.getString("notification_message");
                                        alarm.job_id = rs.getInt("job_id");
                                        alarm.members_notified = rs.getInt("members_notified");
                                        alarm.delay_between_response = rs.getInt("delay_between_response");

                                        addAlarm(alarm);
                              }
                              rs.close();
                              this.dbHandle.close();
                    }
                    catch(Exception es)
                    {
                              Tools.printException(es);
                              Tools.println(es.getMessage());
                    }
          }

	/**
	 * 往缓冲表中添加警报
	 * @param alarm 添加到缓存中的警报
	 * @return 1、警报添加到缓存中了； message_id、警报所对应的消息号
	 */
	public static synchronized int addAlarm(Alarms alarm)
	{
		// The raw HashMap needs object keys, and equal Integer values find the same entry.
		Integer message_id = new Integer(alarm.message_id);

		boolean isContained = activeAlarm.containsKey(message_id);
		Vector valueVector = null;
		if (!isContained)
		{
			// Starts with room for 10 alarms and grows by 2 at a time.
			valueVector = new Vector(10, 2);
			valueVector.addElement(alarm);

			activeAlarm.put(message_id, valueVector);

			if(Constant.DEBUG)
				Tools.println("缓冲表中迎来了一名新消息和一名新警报：消息号为：" + alarm.message_id + " ，警报号为：" + alarm.id);

			// Example: the first alarm with message_id 5 creates key 5 and returns 5. A second
			// alarm for message 5 is appended and returns 1. A message number of 1 gives the same
			// result in both branches.
			return alarm.message_id;
		}
		else
		{
			valueVector = (Vector)activeAlarm.get(message_id);
			valueVector.addElement(alarm);

			if(Constant.DEBUG)
				Tools.println("缓冲表中迎来了一名新警报：警报号为：" + alarm.id + ", 他的消息号为：" + alarm.message_id);

			return 1;
		}
	}

	//每次消息被解除时,删除
	/**
	 * 从缓冲表中删除警报
	 * @param alarm
	 * @return 1、警报从缓存中删除了； message_id、警报所对应的消息号
	 */
	public static synchronized int delAlarm(AlarmInfo alarm)
	{
		//缓冲表中没有要删除的警报
		Integer error_id = new Integer(alarm.message_id);
		// An unknown message number counts as nothing to remove and returns 1, the same as a
		// removal that leaves other alarms in place.
		if (!activeAlarm.containsKey(error_id))
		{
			return 1;
		}

		Vector valueVector = (Vector)activeAlarm.get(error_id);
		//查询要删除的警报
		for(int i = 0; i < valueVector.size(); i++)
		{
			Alarms cachedAlarm = (Alarms)valueVector.elementAt(i);
			// Matches on alarm id only, and the break removes just the first match.
			if(cachedAlarm.id == alarm.id)
			{
				valueVector.removeElementAt(i);

				if(Constant.DEBUG)
					Tools.println("从缓冲表中删掉了一条警报, 警报号为：" +
						alarm.id);

				break;
			}
		}

		// Runs whether or not an id matched. Example: message 7 holds alarms 3 and 4. Deleting 3
		// returns 1. Deleting 4 then empties the Vector, drops key 7 and returns 7.
		if(valueVector.size() == 0)
		{
			activeAlarm.remove(error_id);
			if(Constant.DEBUG)
				Tools.println("从缓冲表中删掉了一条消息, 消息号为：" +
					alarm.message_id);

			return alarm.message_id;
		}
		else
		{
			return 1;
		}
	}

	//查询方法
	public static synchronized int[] getErrorCode()
	{
		// The array is sized and filled under the same lock, so the key iteration fills it
		// exactly. The order follows HashMap iteration and is unspecified.
		int count = activeAlarm.size();
		int[] errorCodes = new int[count];

		Iterator iterator = activeAlarm.keySet().iterator();
		int i = 0;
		while(iterator.hasNext())
		{
			// Every key is an Integer, so toString followed by parseInt gives back the original
			// int.
			errorCodes[i] = Integer.parseInt(iterator.next().toString());
			i++;
		}

		return errorCodes;
	}


}
