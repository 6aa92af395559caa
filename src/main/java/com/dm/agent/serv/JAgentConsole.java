/*
 * Command-line entry that takes a login name and password, sets the debug flags, stores the login
 * in AgentParams and starts the shared Agent through setup.
 */
package com.dm.agent.serv;

import com.dm.agent.util.AgentParams;
import com.dm.agent.util.Constant;
import com.dm.agent.util.JAgentUtil;
import com.dm.agent.util.Tools;
import com.dm.util.DmUtil;

public class JAgentConsole {

	public JAgentConsole() {
	}

	/**
	 * Shared agent, obtained when the class loads.
	 */
	static Agent agent = Agent.getInstance();

	public static void main(String args[]) {

	    // Two arguments run quietly with both debug flags off.
	    if(args.length == 2) {
		    DmUtil.DEBUG = false;
		    Constant.DEBUG = false;

            AgentParams.getInstance().setLoginInfo(args[0], args[1]);
		    agent.setup();
	    }else if(args.length == 3 && args[2].equalsIgnoreCase("debug")){
	            Tools.println("AgentWorkDirectory: " + JAgentUtil.getAgentWorkDirectory(JAgentConsole.class));
	            Tools.println("Constant.CONFIG_FILE:" + Constant.CONFIG_FILE);
	            Tools.println("Constant.AGENT_DIRECTORY:" + Constant.AGENT_DIRECTORY);
	            Tools.println("Constant.USER_DIR:" + Constant.USER_DIR);
	            Tools.println("Constant.LOG_FILE_NAME:" + Constant.LOG_FILE_NAME);
	            Tools.println("Constant.DM4JDBC_PATH: " + Constant.DM4JDBC_PATH);

	               DmUtil.DEBUG = false;
		           Constant.DEBUG = true;

            AgentParams.getInstance().setLoginInfo(args[0], args[1]);
		        agent.setup();
	      }else {
	        // 输入参数不正确，需要用户重新输入
	        Tools.println("参数输入不正确");
	      }

	}

}
