/*
 * Centers a window on the screen, using a screen size read once when the class loads.
 */
package com.dm.agent.util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * 把Window放到屏幕中间
 */
public class WindowCenter
{
	private static final Dimension screenSize =
		java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		
	public static final void centerWindow(Window window)
	{
		if (window == null)
			return;
			
		Dimension windowSize = window.getSize();
		// Clamping keeps the offsets non-negative: a 2000-wide window on a 1920-wide screen gets x
		// = 0, and an 800-wide one gets (1920-800)/2 = 560.
		if (windowSize.height > screenSize.height)
		{
			windowSize.height = screenSize.height;
		}
		
		if (windowSize.width > screenSize.width)
		{
			windowSize.width = screenSize.width;
		}
		
		window.setLocation((screenSize.width - windowSize.width) / 2,
			(screenSize.height - windowSize.height) / 2);
	}
}
