/*
 * Hook called on a dialog or component before it is shown.
 */
package com.solsadex.ihm;

@FunctionalInterface
public interface BeforeShowIF {
	public void beforeShow();
}
