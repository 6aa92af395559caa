/*
 * Describes a job, including its owner login and password, and is sent over object streams with
 * default serialization. The copy constructor makes a field-by-field deep copy: strings and
 * timestamps get new objects, null values stay null, and ints are copied directly.
 */
package com.dm.agent.object;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * @category  类描述 该类描述了作业的结构
 *
 */
public class JobbaseInfo implements Serializable
{
    public int  job_id;
    public String originating_server;// 起始服务器的名称
    public String name; //  作业的标识
    public int  enabled; // 作业启动开关
    public String description; //作业详细说明
    public int  start_step_id; //在作业第一次启动时的步骤ID
    public String owner_sid; //拥有作业的登录名
    public String owner_pwd; //拥有作业的登录密码
    public int  notify_level_email; //什么情况下会对作业拥有者发生E_mail
    public int  operator_id; //表中的操作员整型，此字段与发送作业信息通知的操作员相关联
    public int  delete_level; //什么情况下会删除作业
    public Timestamp date_created; //创建作业的时间
    public Timestamp date_modified; //最后一次修改作业的时间
    public int  version_number; //在指定的作业上的变化数
    public String type;
    public String output_file_name; //以记录作业步骤的日志文件名（合并作业输出）
    public int  add_into_file; //如果日志文件存在，是否要覆盖文件
    /**
     * Timestamps are rebuilt from getTime(), which carries only milliseconds, so anything below
     * one millisecond is dropped: 12:00:00.123456789 becomes 12:00:00.123.
     */
    public JobbaseInfo(JobbaseInfo job)
    {
     this.job_id=job.job_id;
     if(job.originating_server!=null)
      this.originating_server=new String(job.originating_server);
     if(job.name!=null)
      this.name=new String(job.name);
     this.enabled=job.enabled;
     if(job.description!=null)
     this.description=new String(job.description);
     this.start_step_id=job.start_step_id;
     if(job.owner_sid!=null)
     this.owner_sid=new String(job.owner_sid);
     if(job.owner_pwd!=null)
     this.owner_pwd=new String(job.owner_pwd);
     this.notify_level_email=job.notify_level_email;
     this.operator_id=job.operator_id;
     this.delete_level=job.delete_level;
     if(job.date_created!=null)
     this.date_created=new Timestamp(job.date_created.getTime());
     if(job.date_modified!=null)
     this.date_modified=new Timestamp(job.date_modified.getTime());
     this.version_number=job.version_number;
     if(job.output_file_name!=null)
     this.output_file_name=new String(job.output_file_name);
     this.add_into_file=job.add_into_file;
     if(job.type!=null)
     this.type=new String(job.type);
    }
    /**
     * Leaves every field at its Java default, which is 0 for ints and null for strings and
     * timestamps.
     */
    public JobbaseInfo()
    {
    }
}
