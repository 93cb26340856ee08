/*
 * Caches one signed-in SwatchbookAPI, keyed by the credentials that produced it. getSwatchbookAPI
 * builds a key list from the parameters and reuses the API when it equals the stored key;
 * otherwise it logs out the old API and signs in again. Both methods are synchronized, so the API
 * and its key always change together.
 */
package com.solsadex.swatchbook.util;

import com.solsadex.basic.misc.StringUtil;
import com.solsadex.ihm.material.ImportParametersManagementIF;
import com.solsadex.swatchbook.api.SwatchbookAPI;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps one signed-in SwatchbookAPI while the sign-in parameters stay the same.
 */
public class SwatchbookAPIManager {
	private SwatchbookAPI swatchbookAPI;
	/**
	 * Set with swatchbookAPI after a successful sign-in and cleared with it in logout.
	 */
	private List<Object> signIn;

	/**
	 * What identifies a sign-in: the user and password, or the domain and permanent token.
	 */
	private static List<Object> getSignIn(SwatchbookParameters parameters) {
		// The leading boolean keeps the two modes apart even when the strings are the same.
		// Arrays.asList compares element by element with equals, so null entries still compare.
		return parameters.useSwatchbookPermanentAPIToken()
				? Arrays.asList(true, parameters.getSwatchbookAPIDomain(), parameters.getSwatchbookAPIToken())
				: Arrays.asList(false, parameters.getSwatchbookUser(), parameters.getSwatchbookPassword());
	}

	/**
	 * The kept API when the parameters sign in the same way, or else the kept API is logged out and
	 * a new sign-in made; a sign-in that gives no token, or a token that the service gives no user
	 * for, throws. After a sign-in by user and password, the domain and token it gave are handed to
	 * importParametersManagement.
	 */
	public synchronized SwatchbookAPI getSwatchbookAPI(SwatchbookParameters parameters, ImportParametersManagementIF importParametersManagement) throws IOException {
		List<Object> newSignIn = getSignIn(parameters);
		if (swatchbookAPI != null && newSignIn.equals(signIn)) {
			return swatchbookAPI;
		}
		// The old API is logged out before the new sign-in, so a failed sign-in leaves nothing
		// cached.
		logout();
		SwatchbookAPI api;
		if (parameters.useSwatchbookPermanentAPIToken()) {
			api = new SwatchbookAPI(null, null, parameters.getSwatchbookAPIDomain(), parameters.getSwatchbookAPIToken());
			// An empty token skips the user check here and fails at the token check below.
			if (!StringUtil.isNullOrEmpty(api.getApiToken()) && api.getMe() == null) {
				throw new IOException("Swatchbook sign-in failed: no user for this token on " + api.getApiDomain());
			}
		} else {
			api = new SwatchbookAPI(parameters.getSwatchbookUser(), parameters.getSwatchbookPassword(), null, null);
		}
		if (StringUtil.isNullOrEmpty(api.getApiToken())) {
			throw new IOException("Swatchbook sign-in failed: " + api.getErrorMessage());
		}
		swatchbookAPI = api;
		signIn = newSignIn;
		// Only a password sign-in gets a new domain and token from the service; a permanent token
		// already sits in the parameters.
		if (!parameters.useSwatchbookPermanentAPIToken() && importParametersManagement != null) {
			importParametersManagement.setTemporaryAPIDomainAndToken(api.getApiDomain(), api.getApiToken());
		}
		return api;
	}

	/**
	 * Logs the kept API out and forgets it.
	 */
	public synchronized void logout() throws IOException {
		SwatchbookAPI api = swatchbookAPI;
		swatchbookAPI = null;
		signIn = null;
		if (api != null) {
			api.logout();
		}
	}
}
