/*
 * Single query an object answers to say whether it can now be cleaned.
 */
package com.solsadex.ihm.material;

public interface CanBeCleanedIF {
	public boolean canBeCleaned();
}
