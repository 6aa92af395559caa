/*
 * Integer result codes shared by step execution, routing and history rows.
 */
package com.dm.agent.serv.job;

class ValueReturn
{
  //执行成功
  public static final int SUCCESS = 1;
  //执行失败
  public static final int FAILED = 0;
  //执行返回一些其他的值
  public static final int OTHER = 100;
}
