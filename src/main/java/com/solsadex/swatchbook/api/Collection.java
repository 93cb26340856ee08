/*
 * Wraps a collection's JSON. getMaterials turns each object under "items" into a Material on every
 * call, so repeated calls build new lists and never share one.
 */
package com.solsadex.swatchbook.api;

import com.solsadex.basicee.json.JsonUtil;

import jakarta.json.JsonObject;

import java.util.List;

/**
 * A collection: its description, or with swatches the list of its materials under "items".
 */
public class Collection {

	private final JsonObject jsonObject;
	private final boolean withSwatches;

	public Collection(JsonObject jsonObject, boolean withSwatches) {
		this.jsonObject = jsonObject;
		this.withSwatches = withSwatches;
	}

	public String getName() {
		return JsonUtil.getString(jsonObject, "name");
	}

	/**
	 * Null for a collection read without its swatches.
	 */
	public List<Material> getMaterials() {
		return withSwatches ? JsonUtil.asTypeList("items", jsonObject, Material::new) : null;
	}
}
