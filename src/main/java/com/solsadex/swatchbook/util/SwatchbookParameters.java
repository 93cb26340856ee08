/*
 * Immutable, serializable holder of the sign-in settings, each set once in the constructor and
 * read through a getter. SwatchbookAPIManager reads either user and password or domain and token,
 * as the flag says, so the unused pair may be null.
 */
package com.solsadex.swatchbook.util;

import java.io.Serializable;

/**
 * The sign-in of the Swatchbook import: a user and password, or a permanent API token with its
 * domain; usePermanentAPIToken tells which one applies.
 */
public class SwatchbookParameters implements Serializable {
	/**
	 * A fixed version keeps serialized instances readable as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private final String user;
	private final String password;
	private final String apiDomain;
	private final String apiToken;
	private final boolean usePermanentAPIToken;

	public SwatchbookParameters(String user, String password, String apiDomain, String apiToken, boolean usePermanentAPIToken) {
		this.user = user;
		this.password = password;
		this.apiDomain = apiDomain;
		this.apiToken = apiToken;
		this.usePermanentAPIToken = usePermanentAPIToken;
	}

	public String getSwatchbookUser() {
		return user;
	}

	public String getSwatchbookPassword() {
		return password;
	}

	public String getSwatchbookAPIDomain() {
		return apiDomain;
	}

	public String getSwatchbookAPIToken() {
		return apiToken;
	}

	public boolean useSwatchbookPermanentAPIToken() {
		return usePermanentAPIToken;
	}
}
