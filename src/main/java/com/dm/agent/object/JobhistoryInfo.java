package com.dm.agent.object;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * @category  类描述 存放作业执行的历史记录
 */
public class JobhistoryInfo implements Serializable
{
     public  int  job_id; // 作业的编号
     public  int  step_id; // 步骤的编号
     public  int  instance_id; // 作业执行的实例编号
     public  int  run_status; // 执行状态
     public  String  server; // 服务器名称
     public  String  message; // 执行消息
     public Timestamp run_start_date; // 执行开始时间
     public Timestamp run_end_date; // 执行结束时间
     public int run_duration; // 执行时长
}
