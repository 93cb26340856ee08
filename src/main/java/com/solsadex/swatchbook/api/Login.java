/*
 * A User whose JSON also carries the token returned by login.
 */
package com.solsadex.swatchbook.api;

import jakarta.json.JsonValue;

public class Login extends User {

	public Login(JsonValue jsonValue) {
		super(jsonValue);
	}

	public String getApiToken() {
		return jsonObject.getString("apiToken");
	}

}
