/*
 * Adds a name, a creation time and an enable flag to a job schedule, and makes the schedule
 * serializable. JobInfo is not Serializable, so the schedule fields it declares are written and
 * read by hand after this class's own default fields. When an object is read back, JobInfo's
 * public no-arg constructor runs. last_schedule_datetime, next_schedule_datetime and the timer are
 * not sent, so they are null in a received object.
 */
package com.dm.agent.object;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class JobscheduleInfo extends JobInfo implements Serializable
{
    public  String  name;      //作业对应的执行计划名称
    public Timestamp date_created; //创建执行计划的时间
    public int enabled;  //执行计划开启开关
    /**
     * Copies the schedule fields and this class's own fields, but leaves the last and next
     * schedule timestamps and the timer null, so the copy needs a next_schedule_datetime before
     * scheduleSetup is called.
     */
    public JobscheduleInfo(JobscheduleInfo job)
    {
      super();
      this.schedule_id=job.schedule_id;
      this.job_id=job.job_id;
      this.freq_type=job.freq_type;
      this.freq_interval=job.freq_interval;
      this.freq_subday_type=job.freq_subday_type;
      this.freq_subday_interval=job.freq_subday_interval;
      if(job.active_start_date!=null)
      this.active_start_date=new Date(job.active_start_date.getTime());
      if(job.active_end_date!=null)
      this.active_end_date=new Date(job.active_end_date.getTime());
      if(job.active_start_time!=null)
      this.active_start_time=new Time(job.active_start_time.getTime());
      if(job.active_end_time!=null)
      this.active_end_time=new Time(job.active_end_time.getTime());
      if(job.name!=null)
      this.name=new String(job.name);
      this.enabled=job.enabled;
      if(job.date_created!=null)
      this.date_created=new Timestamp(job.date_created.getTime());
    }
    public JobscheduleInfo()
    {
       super();
    }
    private void writeObject(ObjectOutputStream s) throws IOException
    {
       s.defaultWriteObject();
       s.writeInt(this.schedule_id);
       s.writeInt(this.job_id);
       s.writeInt(this.freq_type);
       s.writeInt(this.freq_interval);
       s.writeInt(this.freq_subday_type);
       s.writeInt(this.freq_subday_interval);
       s.writeObject(this.active_start_date);
       s.writeObject(this.active_end_date);
       s.writeObject(this.active_start_time);
       s.writeObject(this.active_end_time);
       s.writeObject(this.name);
    }
    /**
     * Reads the values in exactly the order writeObject wrote them; each cast throws
     * ClassCastException if the stream holds a different type at that position.
     */
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException{
       s.defaultReadObject();
       this.schedule_id=s.readInt();
       this.job_id=s.readInt();
       this.freq_type=s.readInt();
       this.freq_interval=s.readInt();
       this.freq_subday_type=s.readInt();
       this.freq_subday_interval=s.readInt();
       this.active_start_date=(Date)s.readObject();
       this.active_end_date=(Date)s.readObject();
       this.active_start_time=(Time)s.readObject();
       this.active_end_time=(Time)s.readObject();
       this.name=(String)s.readObject();
    }
}
