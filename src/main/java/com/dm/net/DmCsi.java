/*
 * Fixes the sizes, header offsets, command codes and return codes of the wire protocol, and
 * declares the header accessors a message must provide. Each header offset is the previous offset
 * plus the width of the previous field. With the sizes below, that gives STMTID 0, CMD 4, LEN 6,
 * COLNUM 10, PARANUM 12, ROWNUM 14, SQLCODE 22, EXEC 26, CURPOS 30 and CRC 38. MSG_HEAD_SIZE is
 * therefore 39, and the message body starts at that byte.
 */
package com.dm.net;

public interface DmCsi
{
	// Data Length & count
	static final int BYTE_SIZE				= 1;
	static final int USINT_SIZE			= 2;
	static final int ULINT_SIZE			= 4;
	static final int DMBOOL_SIZE			= 4;
	static final int DDWORD_SIZE			= 8;
	static final int TIME_SIZE			= 8;
	static final int LINT64_SIZE			= 8;
	static final int DEC_SIZE				= 64;

	static final int STR_SIZE				= 4096;
	/**
	 * 4096 - 4 = 4092, which leaves room for a 4-byte length inside a STR_SIZE block.
	 */
	static final int MAX_STR_LEN			= (STR_SIZE - ULINT_SIZE);

	// Message
	static final int DM4_FIX_MSG_LEN		= 512;
	/**
	 * 512 << 6 = 32768 bytes.
	 */
	static final int MSG_MAX_LEN			= (512 << 6);
	static final int SQL_MAX_LEN			= (8 * STR_SIZE); /* max length of an SQL statement */

	static final int NAMELEN				= 128;

	static final int MSG_HEAD_STMTID		= 0;
	static final int MSG_HEAD_CMD			= (MSG_HEAD_STMTID + ULINT_SIZE);
	static final int MSG_HEAD_LEN			= (MSG_HEAD_CMD + USINT_SIZE);
	static final int MSG_HEAD_COLNUM		= (MSG_HEAD_LEN + ULINT_SIZE);
	static final int MSG_HEAD_PARANUM		= (MSG_HEAD_COLNUM + USINT_SIZE);
	static final int MSG_HEAD_ROWNUM		= (MSG_HEAD_PARANUM + USINT_SIZE);
	static final int MSG_HEAD_SQLCODE		= (MSG_HEAD_ROWNUM + LINT64_SIZE);
	static final int MSG_HEAD_EXEC        	= (MSG_HEAD_SQLCODE + ULINT_SIZE);
	static final int MSG_HEAD_CURPOS        	= (MSG_HEAD_EXEC + ULINT_SIZE);
	static final int MSG_HEAD_CRC        	= (MSG_HEAD_CURPOS + LINT64_SIZE);
	static final int MSG_HEAD_CATALOG     = (MSG_HEAD_CRC + BYTE_SIZE);
	/**
	 * Catalog starts at 39 and takes 128 name bytes plus a terminator, so schema starts at 39 +
	 * 129 = 168 and table/view name at 168 + 129 = 297. All three lie past MSG_HEAD_SIZE, in the
	 * body area.
	 */
	static final int MSG_HEAD_SCHEMA      = (MSG_HEAD_CATALOG + NAMELEN + 1);  /* include string terminator '\0' */
	static final int MSG_HEAD_TVNAME     = (MSG_HEAD_SCHEMA + NAMELEN + 1);  /* include string terminator '\0' */
	/**
	 * Equals MSG_HEAD_CATALOG (39): the header ends right after the one-byte CRC.
	 */
	static final int MSG_HEAD_SIZE		= (MSG_HEAD_CRC + BYTE_SIZE);

	
	// Command & return
	static final short CMD_LOGIN				= 1;
	static final short CMD_LOGOUT				= 2;
	static final short CMD_STMT_ALLOCATE		= 3;
	static final short CMD_STMT_FREE			= 4;
	static final short CMD_PREPARE				= 5;
	static final short CMD_DESCRIBE_PARAM		= 6;
	static final short CMD_DESCRIBE_COLUMN	= 7;
	static final short CMD_EXECUTE			= 8;
	static final short CMD_DIRECT_EXEC		= 9;
	static final short CMD_FETCH				= 10;
	static final short CMD_COMMIT				= 11;
	static final short CMD_ROLLBACK			= 12;
	static final short CMD_GET_SQLSATE		= 13;
	static final short CMD_CANCLE				= 14;
	static final short CMD_POSITION			= 15;
	static final short CMD_UNPREPARE			= 17;
	static final short CMD_PUT_DATA			= 18;
	static final short CMD_GET_DATA			= 19;
	static final short CMD_CREATE_BLOB		= 20;
	static final short CMD_CLOSE_STMT		= 21;
	static final short CMD_TIME_OUT       	= 22;
	static final short CMD_CURSOR_UPDATE   = 23;	
	static final short CMD_CURSOR_DELETE   = 24;
	/**
	 * The cursor codes 9 to 12 have the same values as CMD_DIRECT_EXEC, CMD_FETCH, CMD_COMMIT and
	 * CMD_ROLLBACK.
	 */
	static final short CMD_DECLARE_CURSOR  = 9;
	static final short CMD_OPEN_CURSOR     = 10;
	static final short CMD_SEEK_CURSOR     = 11;
	static final short CMD_CLOSE_CURSOR    = 12;

	/**
	 * Return codes begin above this base; the DDL group runs from 128 to 146 and the DML group
	 * from 157 to 160.
	 */
	static final short RET_BASE = 127;
	static final short RET_DDL_CDB = 128;
	static final short RET_DDL_CTAB = 129;
	static final short RET_DDL_DTAB = 130;
	static final short RET_DDL_CVIEW = 131;
	static final short RET_DDL_DVIEW = 132;
	static final short RET_DDL_CIND = 133;
	static final short RET_DDL_DIND = 134;
	static final short RET_DDL_CUSR = 135;
	static final short RET_DDL_DUSR = 136;
	static final short RET_DDL_CROL = 137;
	static final short RET_DDL_DROL = 138;
	static final short RET_DDL_DROP = 139;
	static final short RET_DDL_ALTDB = 140;
	static final short RET_DDL_ALTUSR = 141;
	static final short RET_DDL_CFUNC = 142;
	static final short RET_DDL_CPROC = 143;
	static final short RET_DDL_GRANT = 144;
	static final short RET_DDL_REVOKE = 145;
	static final short RET_DDL_ALTTAB = 146;

	static final short RET_COMMIT = 147;
	static final short RET_ROLLBACK = 148;
	static final short RET_EXPLAIN = 149;
	static final short RET_SET_TRAN = 150;
	static final short RET_SAVEPNT = 151;
	static final short RET_SET_CURDB = 152;
	static final short RET_CALL = 153;

	static final short RET_DML_INSERT = 157;
	static final short RET_DML_DELETE = 158;
	static final short RET_DML_UPDATE = 159;
	static final short RET_DML_SELECT = 160;

	static final short RET_DATA_NOT_OVER = 164;
	static final short RET_NEED_DATA = 165;
	static final short RET_FETCH_NOT_OVER = 167;
	static final short RET_NEED_BLOB = 177;
	static final short RET_EXEC_PROC = 178;

	static final short RET_SIMPLE = 187;
	static final short RET_DDL_CSCHEMA = 188;

	int getStmtid();

	void setStmtid(int stmtid);

	short getCmd();

	void setCmd(short cmd);

	int getLen();

	void setLen(int len);

	short getColnum();

	void setColnum(short colnum);

	short getParanum();

	void setParanum(short paranum);

	long getRownum();

	void setRownum(long rownum);

	int getSQLCODE();

	void setSQLCODE(int sqlCode);

	/**
	 * True when the EXEC header field holds 0.
	 */
	public boolean isExecdirect();
	
	public void setExecdirect(boolean execdirect);

	long getCurpos();

	void setCurpos(long curpos);

	byte getCrc();

	void setCrc(byte crc);

}
