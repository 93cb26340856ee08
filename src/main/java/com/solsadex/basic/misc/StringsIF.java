/*
 * Lookup of text by key; ImportMaterial uses it for its progress messages.
 */
package com.solsadex.basic.misc;

/**
 * Gives the text shown to the user for a key.
 */
public interface StringsIF {
	String getString(String key);
}
