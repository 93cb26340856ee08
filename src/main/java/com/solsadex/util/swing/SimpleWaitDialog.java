/*
 * Builds a non-modal wait dialog packed around its message and an indeterminate bar, centred on
 * its owner, with an optional one-shot timer that hides it.
 */
package com.solsadex.util.swing;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * A window that tells the user to wait while work goes on: a message and a running bar. It does
 * not block its caller. With a positive timeout in milliseconds it hides itself after that time.
 */
public class SimpleWaitDialog extends JDialog {

	public SimpleWaitDialog(Frame owner, String title, String message, long timeout) {
		super(owner, title, false);
		JLabel jLabelMessage = new JLabel(message);
		jLabelMessage.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JProgressBar jProgressBar = new JProgressBar();
		jProgressBar.setIndeterminate(true);
		getContentPane().add(jLabelMessage, BorderLayout.CENTER);
		getContentPane().add(jProgressBar, BorderLayout.SOUTH);
		// The user cannot close it; only the caller or the timer hides it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
		if (timeout > 0) {
			// Timer takes an int delay, so longer timeouts are clamped to Integer.MAX_VALUE ms.
			// The action runs on the event thread and only hides the dialog without disposing it.
			Timer timer = new Timer((int) Math.min(timeout, Integer.MAX_VALUE), evt -> setVisible(false));
			timer.setRepeats(false);
			timer.start();
		}
	}
}
