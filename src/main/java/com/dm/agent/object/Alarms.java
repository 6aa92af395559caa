package com.dm.agent.object;

/**
 * @category  类描述 该类用于JobAgent中存放报警信息
 */
public class Alarms
{
    public int  id; // 警告号, 该号是惟一的
    public String name; //  警告名称
    public int  message_id; // 系统通知该警告时使用的消息 ID
    public int  severity; // 系统通知该警告时使用的错误严重级别
    public String  notification_message; // 在提交预定义警告的通知发送时包含的其它消息文本
    public int  job_id; // 系统启动以响应预定义警告的作业的编号
    public int  members_notified; // 已经通知的成员的总数
    public long last_response_time=-1;  // 最后一个专用通知回应时间
    public int  delay_between_response;// 在加载第一个专用通知后延迟再发送的方式
    public String  description;// 对预定义告警的描述
    public Alarms()
    {
    }
}
