/*
 * Caches colours that renderers share and reads them again on demand.
 */
package com.solsadex.util.swing;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Colours shared by the renderers, taken from the current look and feel.
 */
public class RendererConstants {
	/**
	 * Read once when the class loads; it keeps that value after a look-and-feel change until
	 * themeChange runs.
	 */
	private static Color foregroundColor = UIManager.getColor("Label.foreground");

	private RendererConstants() {
	}

	public static Color getForegroundColor() {
		return foregroundColor;
	}

	/**
	 * Reads the colours again, after the look and feel has changed.
	 */
	public static void themeChange() {
		foregroundColor = UIManager.getColor("Label.foreground");
	}
}
