/*
 * Store for the import's sign-in settings. SwatchbookAPIManager calls
 * setTemporaryAPIDomainAndToken after a password sign-in so the domain and token it got can be
 * kept.
 */
package com.solsadex.ihm.material;

import com.solsadex.swatchbook.util.SwatchbookParameters;

/**
 * Gives the Swatchbook sign-in parameters of the import, and takes back the domain and token of
 * a sign-in by user and password.
 */
public interface ImportParametersManagementIF
{
	SwatchbookParameters getSwatchbookParameters();

	void setTemporaryAPIDomainAndToken(String apiDomain, String apiToken);
}
