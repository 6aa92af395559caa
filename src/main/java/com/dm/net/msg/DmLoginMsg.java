/*
 * Builds and reads the login request. initMsg clears the buffer, then stamps the login command and
 * body length. The setters write the user name and password into fixed slots in the body after the
 * message header, and the getters read those slots back.
 */
package com.dm.net.msg;

import com.dm.net.DmMessage;
import com.dm.net.DmPacket;
import com.dm.util.DmBuffer;

public class DmLoginMsg extends DmMessage{
	public final static int NAMELEN=128 ;	
	public final static int LOGIN_USERNAME=0 ;
	/**
	 * The password slot starts 128 bytes into the body, straight after the user name slot, so the
	 * body totals 128 + 128 = 256 bytes.
	 */
	public final static int LOGIN_PASSWORD=(LOGIN_USERNAME+NAMELEN) ;
	public final static int MSG_LOGIN_SIZE=(LOGIN_PASSWORD+NAMELEN) ;
	public final static int LOGIN_DB_NAME=4 ;
	public DmLoginMsg() {
		super();
	}

	public DmLoginMsg(byte[] buf) {
		super(buf);
	}

	public DmLoginMsg(DmPacket pkt) {
		super(pkt);
	}

	
	public void initMsg() {
		this.clear();
		// The length set is the 256-byte body size.
		this.setCmd(CMD_LOGIN);
		this.setLen(MSG_LOGIN_SIZE);
		
	}
	// field offsets are relative to the message header
	public String getUserName() {
	    // Adding MSG_HEAD_SIZE skips the header held at the start of data.
	    return DmBuffer.getString(this.data, LOGIN_USERNAME + MSG_HEAD_SIZE);
	}
	public void setUserName(String szUserName) {
	    DmBuffer.setString(this.data, LOGIN_USERNAME + MSG_HEAD_SIZE, szUserName);
	}
	public String getPassword() {
	    return DmBuffer.getString(this.data, LOGIN_PASSWORD + MSG_HEAD_SIZE);
	}
	public void setPassword(String szPassword) {
	    DmBuffer.setString(this.data, LOGIN_PASSWORD + MSG_HEAD_SIZE, szPassword);
	}
	
	public String getDbName() {
	    return DmBuffer.getString(this.data, LOGIN_DB_NAME + MSG_HEAD_SIZE);
	}
	public void setDbName(String szDb) {
	    DmBuffer.setString(this.data, LOGIN_DB_NAME + MSG_HEAD_SIZE, szDb);
	}
	
}
