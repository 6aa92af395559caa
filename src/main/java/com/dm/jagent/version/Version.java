/*
 * Holds the fixed service version string that the static getter returns.
 */
package com.dm.jagent.version;

/**
 * 数据库服务版本信息。
 *
 */

public class Version {

	private static String version = "V5.0.6.10.101";

	public static String getVersion() {
		return version;
	}

}
