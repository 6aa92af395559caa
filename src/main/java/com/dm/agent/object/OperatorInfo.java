/*
 * Describes an operator who receives notifications by email; the object can be copied and
 * serialized.
 */
package com.dm.agent.object;

import java.io.Serializable;

/**
 * @category  类描述 该类描述了操作员的结构，
 * 每个预定义操作员的较详细信息存放在此
 */
public class OperatorInfo implements Serializable
{
  public int id;// 操作员的惟一号码
  public String name;// 操作员的名称
  public int enabled;// 操作员是否可用
  public String email_address;// 指定接收的E_mail地址
  /**
   * name and email_address must be non-null, or new String throws NullPointerException.
   */
  public OperatorInfo(OperatorInfo op)
  {
    this.id=op.id;
    this.name=new String(op.name);
    this.email_address=new String(op.email_address);
    this.enabled=op.enabled;
  }
  public OperatorInfo()
  {
  }
}
