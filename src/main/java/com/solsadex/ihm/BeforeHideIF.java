/*
 * Hook called on a dialog or component before it is hidden.
 */
package com.solsadex.ihm;

@FunctionalInterface
public interface BeforeHideIF {
	public void beforeHide();
}
