/*
 * Applies the Swing look and feel that matches ColorTheme's current theme, replacing the whole
 * UIManager look and feel on each call.
 */
package com.solsadex.util.swing;

import com.solsadex.util.ColorTheme;

import java.awt.Color;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

public class LookAndFeel {

	private LookAndFeel() {
	}

	/**
	 * Sets the look and feel of the current colour theme: Nimbus in dark colours for DARK, the
	 * default Metal look otherwise.
	 */
	public static void initFromTheme() {
		try {
			if (ColorTheme.getCurrentTheme() == ColorTheme.DARK) {
				// The palette keys go into UIManager before Nimbus is installed, so Nimbus derives
				// its dark colours from them.
				UIManager.put("control", new Color(60, 63, 65));
				UIManager.put("text", new Color(220, 220, 220));
				UIManager.put("nimbusBase", new Color(18, 30, 49));
				UIManager.put("nimbusLightBackground", new Color(43, 43, 43));
				UIManager.put("info", new Color(60, 63, 65));
				UIManager.setLookAndFeel(new NimbusLookAndFeel());
			} else {
				UIManager.setLookAndFeel(new MetalLookAndFeel());
			}
		} catch (UnsupportedLookAndFeelException ex) {
			// Turned into an unchecked exception so callers need no throws clause.
			throw new IllegalStateException(ex);
		}
	}
}
