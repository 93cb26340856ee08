/*
 * Lets a test drive modal dialogs. start runs the blocking call on a pooled worker thread.
 * waitDialog and waitDialogWith poll the JVM's windows until a showing dialog matches, find
 * searches a component tree depth first, and press clicks a button later on the event thread. A
 * test therefore starts the call, waits for its dialog, presses a button, then reads the Future.
 */
package com.solsadex.ihm;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Drives modal dialogs from a test: the call runs on its own thread while the test finds the
 * dialog and presses its buttons on the event thread.
 */
public final class DialogDriver {
	/**
	 * A cached pool, so several calls may block on modal dialogs at once.
	 */
	private static final ExecutorService CALLER = Executors.newCachedThreadPool();

	private DialogDriver() {
	}

	public static <T> Future<T> start(Callable<T> call) {
		return CALLER.submit(call);
	}

	/** The showing dialog whose title passes the test, waited for. */
	public static Dialog waitDialog(Predicate<String> title) throws InterruptedException {
		// 300 tries 100 ms apart: the wait gives up after about 30 seconds with an AssertionError.
		for (int i = 0; i < 300; i++) {
			Dialog found = (Dialog) Arrays.stream(Window.getWindows())
					.filter(w -> w instanceof Dialog && w.isShowing() && title.test(((Dialog) w).getTitle()))
					.findFirst().orElse(null);
			if (found != null) {
				return found;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog showing");
	}

	/** The showing dialog that holds a label of that text, waited for. */
	public static Dialog waitDialogWith(String label) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			Dialog found = (Dialog) Arrays.stream(Window.getWindows())
					.filter(w -> w instanceof Dialog && w.isShowing() && find((Dialog) w, javax.swing.JLabel.class, l -> label.equals(l.getText())) != null)
					.findFirst().orElse(null);
			if (found != null) {
				return found;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog showing " + label);
	}

	@SuppressWarnings("unchecked")
	public static <C extends Component> C find(Container container, Class<C> type, Predicate<C> test) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && test.test((C) c)) {
				return (C) c;
			}
			if (c instanceof Container) {
				C inside = find((Container) c, type, test);
				if (inside != null) {
					return inside;
				}
			}
		}
		return null;
	}

	/** Presses the button of that text on the event thread, without waiting: it may open a modal dialog. */
	public static void press(Container container, String text) {
		AbstractButton button = find(container, AbstractButton.class, b -> text.equals(b.getText()));
		// A missing button fails at once rather than waiting.
		if (button == null) {
			throw new AssertionError("no button " + text);
		}
		SwingUtilities.invokeLater(button::doClick);
	}
}
