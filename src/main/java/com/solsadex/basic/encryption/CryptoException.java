/*
 * Checked exception that CryptoIO throws, keeping the security or I/O failure that caused it as
 * its cause.
 */
package com.solsadex.basic.encryption;

public class CryptoException extends Exception {

	public CryptoException(String message, Throwable cause) {
		super(message, cause);
	}
}
