/*
 * Holds an attachment's raw JSON object; it has no accessors.
 */
package com.solsadex.swatchbook.api;

import jakarta.json.JsonObject;

public class Attachements {

	private final JsonObject jsonObject;

	public Attachements(JsonObject jsonObject) {
		this.jsonObject = jsonObject;
	}
}
