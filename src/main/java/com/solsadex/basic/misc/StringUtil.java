/*
 * Static string helpers: boolean parsing from a fixed set of words, a null-or-empty test, and
 * pattern filling through MessageFormat.
 */
package com.solsadex.basic.misc;

import java.text.MessageFormat;

public class StringUtil {

	private StringUtil() {
	}

	/**
	 * Reads "true", "yes", "y" or "1" as true and "false", "no", "n" or "0" as false, whatever the
	 * case and the surrounding blanks; any other text throws NumberFormatException.
	 */
	public static boolean getBoolean(String value) {
		// Null becomes the empty string, which matches no case and throws like any unknown text;
		// the message still shows the original, e.g. "Not a boolean: null".
		String text = value == null ? "" : value.trim().toLowerCase();
		switch (text) {
			case "true":
			case "yes":
			case "y":
			case "1":
				return true;
			case "false":
			case "no":
			case "n":
			case "0":
				return false;
			default:
				throw new NumberFormatException("Not a boolean: " + value);
		}
	}

	/**
	 * Whitespace is not trimmed here, so " " counts as not empty.
	 */
	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/**
	 * Puts the arguments in the "{0}", "{1}"... places of the pattern.
	 */
	public static String format(String pattern, Object[] args) {
		// MessageFormat treats single quotes as quoting, so a literal apostrophe in the pattern
		// must be written twice.
		return MessageFormat.format(pattern, args);
	}
}
