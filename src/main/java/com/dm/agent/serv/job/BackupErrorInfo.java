/*
 * Turns a backup call's result code into a Chinese message: 1 means success, -2 means the target
 * file already exists, and any other code is reported by its number.
 */
package com.dm.agent.serv.job;

/**
 * 备份函数返回值对应的信息
 */
public class BackupErrorInfo
{
  //备份成功
  public static final int SUCCESS = 1;
  //备份文件重名（备份目标文件已存在）
  public static final int FILE_EXISTS = -2;

  public static String getErrorInfo(int resultValue)
  {
    if(resultValue == SUCCESS)
      return "备份数据成功";
    if(resultValue == FILE_EXISTS)
      return "备份数据失败,备份文件重名";
    return "备份数据失败,错误号：" + resultValue;
  }
}
