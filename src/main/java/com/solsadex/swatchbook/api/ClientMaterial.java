/*
 * Read-only view over a JSON object from the client listing. Each getter reads one top-level field
 * through JsonUtil, so a missing field gives null instead of an exception.
 */
package com.solsadex.swatchbook.api;

import com.solsadex.basicee.json.JsonUtil;

import jakarta.json.JsonObject;

/**
 * The short view of a material given by the client API.
 */
public class ClientMaterial {

	private final JsonObject jsonObject;

	public ClientMaterial(JsonObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public String getName() {
		return JsonUtil.getString(jsonObject, "name");
	}

	public String getUuid() {
		return JsonUtil.getString(jsonObject, "uuid");
	}

	public String getMainImage() {
		return JsonUtil.getString(jsonObject, "mainImage");
	}

	public String getDrapeImage() {
		return JsonUtil.getString(jsonObject, "drapeImage");
	}
}
