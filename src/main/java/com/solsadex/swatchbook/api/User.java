/*
 * Wraps the user JSON. A value that is null or not an object leaves jsonObject null, and
 * subclasses can read the field.
 */
package com.solsadex.swatchbook.api;

import com.solsadex.basicee.json.JsonUtil;

import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

/**
 * A Swatchbook user, as the API returns it.
 */
public class User {

	protected final JsonObject jsonObject;

	public User(JsonValue jsonValue) {
		jsonObject = JsonUtil.asJsonObject(jsonValue);
	}
}
