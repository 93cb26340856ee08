/*
 * Holds the process-wide current theme in a static field, with LIGHT both at start and for null
 * input.
 */
package com.solsadex.util;

/**
 * The colour theme of the IHM; LookAndFeel and RendererConstants follow it.
 */
public enum ColorTheme {
	LIGHT, DARK;

	private static ColorTheme currentTheme = LIGHT;

	public static ColorTheme getCurrentTheme() {
		return currentTheme;
	}

	public static void setCurrentTheme(ColorTheme theme) {
		currentTheme = theme == null ? LIGHT : theme;
	}

	/**
	 * Matches the theme's name whatever the case; null or unknown text gives the default theme.
	 */
	public static void setCurrentTheme(String theme) {
		ColorTheme found = LIGHT;
		// Each name is unique, so at most one constant matches; null matches none, since
		// equalsIgnoreCase(null) is false.
		for (ColorTheme colorTheme : values()) {
			if (colorTheme.name().equalsIgnoreCase(theme)) {
				found = colorTheme;
			}
		}
		setCurrentTheme(found);
	}
}
