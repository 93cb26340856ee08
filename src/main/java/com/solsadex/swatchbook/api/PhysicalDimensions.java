/*
 * Holds the raw JSON object of physical dimensions; it has no accessors.
 */
package com.solsadex.swatchbook.api;

import jakarta.json.JsonObject;

public class PhysicalDimensions {

	private final JsonObject jsonObject;

	public PhysicalDimensions(JsonObject jsonObject) {
		this.jsonObject = jsonObject;
	}
}
