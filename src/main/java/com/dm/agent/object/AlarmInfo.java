/*
 * Holds one alarm definition that can be copied and sent over an object stream. The Alarms
 * superclass is not Serializable, so its fields are written and read by hand after the default
 * fields of this class. When an object is read back, the Alarms no-arg constructor runs first, so
 * last_response_time always comes back as -1.
 */
package com.dm.agent.object;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * @category  类描述 该类描述了报警信息的结构
 *
 */
public class AlarmInfo extends Alarms implements Serializable
{
    public String  database_name;// 当收到由于数据库错误而引发的SQL Server事件的时候
    public int   enabled; // 报警的有效标记
    public boolean notified; // 报警中的某相关用户是否已置于通知状态
    /**
     * Copies every field except last_response_time, which keeps its initial -1; non-null strings
     * get new String objects, while description shares the same reference.
     */
    public AlarmInfo(AlarmInfo alarm)
    {
      if(alarm.database_name!=null)
      this.database_name=new String(alarm.database_name);
      this.delay_between_response=alarm.delay_between_response;
      this.enabled=alarm.enabled;
      this.id=alarm.id;
      this.job_id=alarm.job_id;
      this.members_notified=alarm.members_notified;
      this.message_id=alarm.message_id;
      if(alarm.name!=null)
      this.name=new String(alarm.name);
      if(alarm.notification_message!=null)
      this.notification_message=new String(alarm.notification_message);
      this.notified=alarm.notified;
      this.severity=alarm.severity;
      this.description=alarm.description;
    }
    public AlarmInfo()
    {
    }
    private void writeObject(ObjectOutputStream s) throws IOException
    {
        s.defaultWriteObject();
        s.writeInt(this.id);
        s.writeObject(this.name);
        s.writeInt(this.message_id);
        s.writeInt(this.severity);
        s.writeObject(this.notification_message);
        s.writeInt(this.job_id);
        s.writeInt(this.members_notified);
        s.writeInt(this.delay_between_response);
        s.writeObject(this.description);
    }
    /**
     * Reads the superclass values in exactly the order writeObject wrote them, so any change to
     * one of the two methods must be mirrored in the other.
     */
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException
    {
        s.defaultReadObject();
        this.id=s.readInt();
        this.name=(String)s.readObject();
        this.message_id=s.readInt();
        this.severity=s.readInt();
        this.notification_message=(String)s.readObject();
        this.job_id=s.readInt();
        this.members_notified=s.readInt();
        this.delay_between_response=s.readInt();
        this.description=(String)s.readObject();
    }
}
