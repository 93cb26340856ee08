/*
 * Holds a colour range's raw JSON object; it has no accessors.
 */
package com.solsadex.swatchbook.api;

import jakarta.json.JsonObject;

public class ColorRange {

	private final JsonObject jsonObject;

	public ColorRange(JsonObject jsonObject) {
		this.jsonObject = jsonObject;
	}
}
