/*
 * Describes one step of a job: the command it runs, its subsystem and database, and which action
 * and step follow success or failure.
 */
package com.dm.agent.object;

import java.io.Serializable;

/**
 * @category  类描述 该类描述了作业步骤的结构
 *
 */
public class JobstepInfo implements Serializable
{
     public  int  job_id; // 作业的编号
     public  int  step_id; // 步骤的编号
     public  int  instance_id; // 实例编号
     public  String  subsystem; // 此步骤执行时所使用的子系统
     public  String  command; //此步骤执行时，该参数被调用
     public  int  on_success_action; // 该值是每一步执行成功所执行的命令
     public  int  on_success_step_id; // 该值是在每一步执行成功时下一步将要执行的命令
     public  int  on_fail_action; // 在每一步执行失败时所执行的命令
     public  int  on_fail_step_id; // 该值是在每一步执行失败时下一步将要执行的命令
     public  String  database_name; // 执行此步骤所使用的数据库名称
     public  String  step_name; //步骤的标识
     /**
      * Leaves every int at 0 and every string null.
      */
     public JobstepInfo()
     {
     }
     /**
      * Copies every field; step_name, command, subsystem and database_name must be non-null,
      * because new String throws NullPointerException on null.
      */
     public JobstepInfo(JobstepInfo job)
     {
       this.instance_id=job.instance_id;
       this.job_id=job.job_id;
       this.step_id=job.step_id;
       this.step_name=new String(job.step_name);
       this.command=new String(job.command);
       this.subsystem=new String(job.subsystem);
       this.on_success_action=job.on_success_action;
       this.on_success_step_id=job.on_success_step_id;
       this.on_fail_action=job.on_fail_action;
       this.on_fail_step_id=job.on_fail_step_id;
       this.database_name=new String(job.database_name);
     }
}
