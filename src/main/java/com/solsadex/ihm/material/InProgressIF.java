/*
 * Single query telling whether some work is currently in progress.
 */
package com.solsadex.ihm.material;

public interface InProgressIF
{
	boolean isInProgress();
}
