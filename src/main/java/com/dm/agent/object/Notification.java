package com.dm.agent.object;

import java.io.Serializable;

/**
 * @category  类描述 该类描述了警告与操作员之间的通知关系
 */
public class Notification implements Serializable
{
    public int  alert_id; // 警告的惟一号码，警告用于通知作业的拥有者
    public int  operator_id; // 操作员的编号，它是在创建时向操作员指定的
}
