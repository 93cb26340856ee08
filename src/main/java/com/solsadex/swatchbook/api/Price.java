/*
 * Holds a price's raw JSON object; it has no accessors.
 */
package com.solsadex.swatchbook.api;

import jakarta.json.JsonObject;

public class Price {

	private final JsonObject jsonObject;

	public Price(JsonObject jsonObject) {
		this.jsonObject = jsonObject;
	}
}
