/*
 * Static helpers for windows; the private constructor keeps the class from being instantiated.
 */
package com.solsadex.util;

import java.awt.Window;

public class WindowUtil {

	private WindowUtil() {
	}

	/**
	 * Centers the window on the screen.
	 */
	public static void centerScreen(Window window) {
		window.setLocationRelativeTo(null);
	}
}
