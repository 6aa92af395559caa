/*
 * Holds one step row of a job and runs its command. executeSQLs splits the command with the
 * driver's parser, switches to the step's database and runs the statements in order. It returns
 * the first result column of a backup, check, reorganise or statistics query, or ValueReturn.OTHER
 * otherwise. decision_making then maps a run state and the step's success or failure action to the
 * next step id, with 0 meaning stop.
 */
package com.dm.agent.serv.job;

import com.dm.agent.util.Constant;
import com.dm.agent.util.DBHandle;
import com.dm.agent.util.Tools;

import dm.jdbc.driver.DmdbConnection;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;

public class Jobstep
{
  int job_id;
  int step_id;
  //标志位，是否要执行
  boolean flag;
  //步名
  String step_name;
  //作业的命令
  String command;
  //子系统
  String subsystem;
  //成功后的动作标志
  int on_success_action;
  //成功后的下一个作业步的id
  int on_success_step_id;
  //失败后的动作标志
  int on_fail_action;
  //失败后下一个作业步的id
  int on_fail_step_id;
  //数据库名
  String database_name;
  //下一作业步的id
  int next_step_id;
  
  /**
   * 执行作业步的语句列表
   * @param cnn 数据库连接
   * @throws Exception
   * @return int 执行结果
   */
  public int executeSQLs(Connection cnn)throws Exception
  {
    // 直接通过SQL解析器解析出所有SQL语句
    String SQLs = new String(command);
    SQLs = SQLs.trim();
    // The parse needs a DmdbConnection; getSqlNum and getSql read back the statements it found, in
    // command order.
    StringReader r = new StringReader(SQLs);
    ((DmdbConnection)cnn).parse_it(r);
    int sqlnum = ((DmdbConnection) cnn).getSqlNum();
    Vector sqlVector= new Vector();
    for (int i =0; i< sqlnum; i++) {
      sqlVector.add(
          ((DmdbConnection)cnn).getSql(i));
    }
    
    DBHandle dbHandle = new DBHandle();
    //切换到作业所在的数据库中执行
    dbHandle.setConnection(cnn);
    try
    {
      // A failed database switch is ignored, so the statements run in the connection's current
      // database.
      dbHandle.executeUpdate("set current database "+database_name);
    }catch(Exception es){};
    //依次执行一条或多条该作业步的语句，如果有一条失败则直接返回
    for(int i = 0; i < sqlVector.size(); i ++)
    {
      String sql = sqlVector.elementAt(i).toString();
      // An empty statement ends the step with OTHER, and the remaining statements are not run.
      if(sql ==null||sql.trim().length() == 0)
      {
        dbHandle.close();
        return ValueReturn.OTHER;
      }
      // A statement is tested as select first, then call, and anything else runs as an update.
      if(this.isSelectSql(sql))
      {
        try
        {
          if(Constant.DEBUG)
            Tools.println("作业步名命令:"+sql);         
      	  // A plain select's result is discarded; a marked query returns its first value at once,
      	  // so later statements are skipped.
      	  if (!isBackupOrCheckSql(sql))
      	  {
      	  	dbHandle.executeQuery(sql);
      	  }
      	  else
      	  {
          //备份操作及一致性检查则取结果集
            ResultSet result = dbHandle.executeQuery(sql);
            result.next();
	      	//取得第一个返回值即结果值
	      	int resultValue = result.getInt(1);
	      	dbHandle.close();
      		return resultValue;
      	  }
        }catch(Exception es)
        {
          dbHandle.close();
          throw new Exception(es.getMessage());
        }
      }
      else if(this.isCallSql(sql))
      {
        CallableStatement cs = cnn.prepareCall(sql);
        try
        {
          cs.execute();
        }finally
        {
          cs.close();
          dbHandle.close();
        }
        cs = null;
      }
      else
      {
          try
          {
            if(Constant.DEBUG)
              Tools.println("作业步名命令:"+sql);         
                dbHandle.executeUpdate(sql);
          }catch(Exception es)
          {
            dbHandle.close();
            throw new Exception(es.getMessage());
          }
      }
    }
    //关闭并且释放语句和保存的临时变量
    dbHandle.close();
    dbHandle = null;
    sqlVector.removeAllElements();
    sqlVector = null;

    // OTHER is returned when every statement ran and none produced a marked result.
    return ValueReturn.OTHER;
  }
  /**
   * 作业步控制流程判断
   * @param runState int 
   * @return int 表示下一步作业步对应的id标识
   */
  public int decision_making(int runState)
  {
    // 0 is the default, so a state other than SUCCESS or FAILED, or an action other than 0 or 1,
    // stops the job; FAILED with action 1 and fail step 3 returns 3.
    next_step_id = 0 ;
    if(runState == ValueReturn.FAILED)
    {
      if(on_fail_action==0){
        next_step_id = 0 ;
      }
      else if(on_fail_action ==1)
      {
        next_step_id = on_fail_step_id;
      }
    }else if(runState ==ValueReturn.SUCCESS) 
    {
      if(on_success_action==0){
        next_step_id = 0 ;
      }
      else if(on_success_action ==1)
      {
        next_step_id = on_success_step_id;
      }
    }
    //如果停止执行，都返回0，表示作业步执行结束
    return next_step_id;
  }
  /**
   * 判断sql是否单条select语句
   * @param sql
   * @return boolean  是：true / 否：false
   * 
   */
  private boolean isSelectSql(String sql)
  {
    if (sql == null ||sql.trim().length() == 0)
      return false;
    // The trimmed text must be longer than 7 characters, so "select 1" passes and "select1" does
    // not.
    if(sql.trim().length()> 7
        &&sql.trim().substring(0,6).compareToIgnoreCase("select")==0)
      return true;
    return false;
  }
  
  /**
   * 判断sql是否单条call语句
   * @param sql
   * @return boolean　是：true/ 否：false
   */
  private boolean isCallSql(String sql)
  {
    if (sql == null || sql.trim().length() == 0)
      return false;
    //判断语句是否以call开头，call之后可以是任意字符
    if(sql.trim().length()> 5)
    {
      // Any text starting with call passes, for example "call p1()" or "callx(1)".
      String firstSubString = sql.trim().substring(0,4).toLowerCase();
      if(firstSubString.equals("call"))
        return true;
    }
    return false;
  }
  
  private boolean isBackupOrCheckSql(String sql)
  {
  	int consistency = sql.indexOf(Constant.CHECK_CONSISTENCY_STRING);
  	int increbak = sql.indexOf(Constant.INCR_BAK_STRING);
  	int organize = sql.indexOf(Constant.DB_ORGANIZE_STRING);
  	int fullbak = sql.indexOf(Constant.FULL_BAK_STRING);
  	int statistic=sql.indexOf(Constant.UPDATE_STATISTIC_STRING);
  	// A marker anywhere in the statement, not only at its start, makes it count.
  	if (consistency < 0 && increbak < 0 && organize < 0 && fullbak < 0 && statistic < 0)
  		return false;
  	else
  		return true;
  }
}
