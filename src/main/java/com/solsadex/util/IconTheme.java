/*
 * Keeps the current icon theme in a static field; setCurrentTheme first resets it to the default,
 * then looks for a matching name.
 */
package com.solsadex.util;

/**
 * The icon theme chosen by the host's configuration.
 */
public enum IconTheme {
	OFFICE_THEME, DARK_OFFICE_THEME;

	private static IconTheme currentTheme = OFFICE_THEME;

	public static IconTheme getCurrentTheme() {
		return currentTheme;
	}

	/**
	 * Matches the theme's name, with or without "_THEME", whatever the case; null or unknown text
	 * gives the default theme.
	 */
	public static void setCurrentTheme(String theme) {
		currentTheme = OFFICE_THEME;
		for (IconTheme iconTheme : values()) {
			// E.g. "dark_office" matches DARK_OFFICE_THEME through the added suffix; null becomes
			// "null_THEME" and matches nothing.
			if (iconTheme.name().equalsIgnoreCase(theme) || iconTheme.name().equalsIgnoreCase(theme + "_THEME")) {
				currentTheme = iconTheme;
			}
		}
	}
}
