/*
 * Holds a supplier's raw JSON object; it has no accessors.
 */
package com.solsadex.swatchbook.api;

import jakarta.json.JsonObject;

public class Supplier {

	private final JsonObject jsonObject;

	public Supplier(JsonObject jsonObject) {
		this.jsonObject = jsonObject;
	}
}
