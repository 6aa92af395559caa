package dm.standin;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stand-in for the server's backup and maintenance functions, run by job steps such as
 * select SF_BAK_FULL('alias','target',dev_id). Each returns 1 when done.
 */
public class DmFunctions
{
	/** Returned when the target backup file exists already; nothing is written then. */
	public static final int BAK_FILE_EXISTS = -2;

	static void register(Statement st) throws SQLException
	{
		String functions[][] = { { "SF_BAK_FULL", "backupFull" }, { "SF_BAK_INCR", "backupIncrement" },
			{ "check_consistency", "checkConsistency" }, { "db_reorganize", "reorganize" },
			{ "update_statistic", "updateStatistic" } };
		for (int i = 0; i < functions.length; i++)
			st.execute("CREATE ALIAS " + functions[i][0] + " FOR '" + DmFunctions.class.getName() + "."
				+ functions[i][1] + "'");
	}

	public static int backupFull(String alias, String target, int dev_id) throws SQLException
	{
		return backup(target, dev_id, 1);
	}

	public static int backupIncrement(String alias, String target, int dev_id) throws SQLException
	{
		return backup(target, dev_id, 2);
	}

	/** Writes a SQL dump of the database named target into the backup folder and records the set. */
	private static synchronized int backup(String target, int dev_id, int type) throws SQLException
	{
		File file = new File(DmServer.backupDir, target);
		if (file.exists())
			return BAK_FILE_EXISTS;
		DmServer.backupDir.mkdirs();
		PreparedStatement ps = DmServer.admin.prepareStatement("SCRIPT TO ?");
		ps.setString(1, file.getPath());
		ps.execute();
		ps.close();
		ps = DmServer.admin.prepareStatement("insert into SYSTEM.SYSDBA.sysbackups(name, type, dev_id, bak_time)"
			+ " values(?, ?, ?, CURRENT_TIMESTAMP)");
		ps.setString(1, target);
		ps.setInt(2, type);
		ps.setInt(3, dev_id);
		ps.executeUpdate();
		ps.close();
		return 1;
	}

	public static int checkConsistency() throws SQLException
	{
		return run("SCRIPT NODATA");
	}

	public static int reorganize() throws SQLException
	{
		return run("CHECKPOINT SYNC");
	}

	public static int updateStatistic() throws SQLException
	{
		return run("ANALYZE");
	}

	private static int run(String sql) throws SQLException
	{
		Statement st = DmServer.admin.createStatement();
		st.execute(sql);
		st.close();
		return 1;
	}
}
