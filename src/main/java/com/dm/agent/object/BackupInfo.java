package com.dm.agent.object;

import java.io.Serializable;

/**
 * @category  类描述 该类用于JobAgent中存放备份的相关信息
 */
public class BackupInfo implements Serializable
{
    public int  id; // 备份集的惟一号码
    public int  base_id; // 备份的第1个备份集的惟一号码
    public String name; //  备份集的说明
    public int  type; // 备份的类型
    public int  dev_id; // 备份数据时所使用设备的编号
    public int  bak_dbid; // 备份数据时数据库的编号
    public String bak_time; // 备份开始时的日期和时间
    public int  bak_level; // 备份恢复步骤
    public BackupInfo()
    {

    }
}
