/*
 * Static Swing helpers; asyncExec queues work on the event dispatch thread without waiting for it.
 */
package com.solsadex.util.swing;

import javax.swing.SwingUtilities;

public class SwingUtil {

	private SwingUtil() {
	}

	/**
	 * Runs the task later on the event dispatch thread and returns at once.
	 */
	public static void asyncExec(Runnable runnable) {
		SwingUtilities.invokeLater(runnable);
	}
}
