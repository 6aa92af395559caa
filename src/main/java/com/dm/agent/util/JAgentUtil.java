/*
 * Finds the agent's working directory from where a class was loaded. The URL of the class's own
 * .class resource is percent-decoded by decodeUrl and hexValue, and a directory is then cut out of
 * either a file: URL or a jar:file: URL. getAgentWorkDirectory logs any path it finds through
 * Tools, and main prints the result for this class.
 */
package com.dm.agent.util;

import java.io.File;
import java.net.URL;

public class JAgentUtil
{
	/**
	 * Percent-decodes a URL byte by byte, then reads the bytes as UTF-8 so escaped multibyte
	 * sequences rebuild non-ASCII path names. Every '%' must be followed by two hex
	 * digits.
	 */
	private static String decodeUrl(String path)
	{
		byte bytes[] = path.getBytes();
		byte decoded[] = new byte[bytes.length];
		int index = 0;
		for (int i = 0; i < bytes.length; i++)
		{
			if (bytes[i] == '%')
			{
				// The high digit comes first, so "%20" gives 16*2+0 = 32, and i then skips both
				// digits.
				decoded[index] = (byte) (16 * hexValue(bytes[i + 1]) + hexValue(bytes[i + 2]));
				i += 2;
			}
			else
				decoded[index] = bytes[i];
			index++;
		}
		byte utf8Bytes[] = new byte[index];
		System.arraycopy(decoded, 0, utf8Bytes, 0, index);
		try
		{
			path = new String(utf8Bytes, "UTF-8");
		}
		catch (Exception es)
		{
		}
		return path;
	}

	/**
	 * Table indices 0-15 ('0'-'F') map to themselves, and lowercase 'a'-'f' at indices 16-21 take
	 * i-6, so 'c' gives 12; any other byte gives -1.
	 */
	private static byte hexValue(byte b)
	{
		byte hexDigits[] =
			{
				'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'a', 'b',
				'c', 'd', 'e', 'f' };
		int i;
		for (i = 0; i < 16; i++)
			if (b == hexDigits[i])
				return (byte) i;

		for (; i < 22; i++)
			if (b == hexDigits[i])
				return (byte) (i - 6);

		return -1;
	}

	private static String resolveWorkDirectory(Class aClass)
	{
		String path = aClass.getName();
		int idx = path.lastIndexOf(".");
		if (idx < 0)
			return null;
		String className = path.substring(idx + 1);
		URL url = aClass.getResource(className + ".class");
		if (Constant.DEBUG)
			Tools.println("the directory of JAgentUtil.class : " + url);
		if (url == null)
			return null;
		try
		{
			path = url.toString();
			//此处解决中文路径问题
			path = decodeUrl(path);

			// For a class in a directory, "file:/opt/app/classes/com/..." keeps "/opt/app", which
			// is the text before the last "classes" minus its slash, and then appends the agent
			// directory.
			if (path.startsWith("file:"))
			{
				int classesIdx = path.lastIndexOf("classes");
				path = path.substring(5, classesIdx - 1);
				path = path + "/" + Constant.AGENT_DIRECTORY;
				return path;
			}
			// Otherwise the 9 characters of "jar:file:" are dropped and the text up to the last
			// "!" names the jar; its parent directory is returned without the agent directory
			// appended.
			path = path.substring(9);
			idx = path.lastIndexOf("!");
			if (idx < 0)
				return null;
			path = path.substring(0, idx);

			File file = new File(path);
			path = file.getParentFile().getCanonicalPath();
			return path;
		}
		catch (Exception exception)
		{
			if (Constant.DEBUG)
				exception.printStackTrace();
		}
		return null;
	}

	public static final String getAgentWorkDirectory(Class aClass)
	{
		String dir = resolveWorkDirectory(aClass);
		if (dir != null)
		{
			Tools.println("getAgentWorkDirectory() =" + dir);
			return dir;
		}
		return null;
	}

	public static void main(String args[])
	{
		System.out.println(getAgentWorkDirectory(JAgentUtil.class));
	}
}
