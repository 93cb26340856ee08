/*
 * Encrypts a stream with AES in CBC mode with padding. Each call hashes the key and vector strings
 * again, builds a new cipher from them and copies the input through a cipher stream into the
 * output. Security and I/O failures both come out as CryptoException.
 */
package com.solsadex.basic.encryption;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of streams. The 256-bit key is the SHA-256 digest of the key string, and the
 * 16-byte initialisation vector the start of the SHA-256 digest of the vector string.
 */
public class CryptoIO {
	/**
	 * The padding makes any input length valid: empty input still gives one full 16-byte block.
	 */
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private final String key;
	private final String initVector;

	public CryptoIO(String key, String initVector) {
		this.key = key;
		this.initVector = initVector;
	}

	/**
	 * UTF-8 gives the same bytes for a string on every platform, so the same strings always give
	 * the same 32-byte result.
	 */
	private static byte[] digest(String text) throws GeneralSecurityException {
		return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Writes the encrypted content of in to out; out is closed, in is left to the caller.
	 */
	public void encryptStream(InputStream in, OutputStream out) throws CryptoException {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// copyOf keeps the first 16 of the 32 digest bytes, the block size that CBC needs for
			// its vector.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest(key), "AES"),
					new IvParameterSpec(Arrays.copyOf(digest(initVector), 16)));
			// Closing the cipher stream writes the final padded block; without the close the last
			// bytes would be missing.
			try (CipherOutputStream cipherOut = new CipherOutputStream(out, cipher)) {
				in.transferTo(cipherOut);
			}
		} catch (GeneralSecurityException | IOException ex) {
			throw new CryptoException("Encryption failed", ex);
		}
	}
}
