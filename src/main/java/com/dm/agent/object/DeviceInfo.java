package com.dm.agent.object;

import java.io.Serializable;

/**
 * @category  类描述 该类用于JobAgent中存放备份设备的相关信息
 */
public class DeviceInfo implements Serializable
{
    public int  id; // 设备的惟一号码
    public String name; //  设备名称
    public int  type; // 备份的类型
    public String dev_desc;// 备份设备说明

    public DeviceInfo()
    {

    }
}
