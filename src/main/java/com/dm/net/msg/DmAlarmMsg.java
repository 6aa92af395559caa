/*
 * Alarm message type over a DmMessage buffer; its initMsg only clears that buffer and sets no
 * command or length, unlike the login message.
 */
package com.dm.net.msg;

import com.dm.net.DmMessage;
import com.dm.net.DmPacket;

public class DmAlarmMsg extends DmMessage{
	public final static int MSG_ALARM_SIZE=96 ;	
	public final static int LOGIN_USERNAME=0 ;
	public final static int LOGIN_PASSWORD=(LOGIN_USERNAME+128) ;
	public final static int LOGIN_DB_NAME=4 ;

	public DmAlarmMsg() {
		super();
	}

	public DmAlarmMsg(byte[] buf) {
		super(buf);
	}

	public DmAlarmMsg(DmPacket pkt) {
		super(pkt);
	}

	
	public void initMsg() {
		this.clear();
	}
}
