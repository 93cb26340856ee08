/*
 * Static helpers that read JSON-P objects without throwing on absent data. Each one looks up a
 * key, checks the value's runtime type with instanceof, and falls back to null, an empty list or
 * the caller's default when the type does not fit. getString walks nested objects through
 * asJsonObject, one key at a time.
 */
package com.solsadex.basicee.json;

import jakarta.json.JsonArray;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Null-tolerant reading of JSON-P values: a missing key or a JSON null gives null (or the default)
 * instead of an exception.
 */
public class JsonUtil {

	private JsonUtil() {
	}

	/**
	 * Follows the path through nested objects, e.g. getString(o, "tenant", "domain"). A string
	 * gives its text, any other value but null its JSON text.
	 */
	public static String getString(JsonObject jsonObject, String... path) {
		// With an empty path the object itself is the value, so its JSON text is returned; a null
		// object then gives null.
		JsonValue value = jsonObject;
		for (String key : path) {
			// A missing key or a non-object step makes value null, and it stays null to the end;
			// e.g. path "a","b" on {"a":5} gives null.
			JsonObject object = asJsonObject(value);
			value = object == null ? null : object.get(key);
		}
		if (value == null || value.getValueType() == JsonValue.ValueType.NULL) {
			return null;
		}
		// Any value other than a string comes back as its JSON text, e.g. true gives "true" and an
		// object its serialized JSON.
		return value instanceof JsonString ? ((JsonString) value).getString() : value.toString();
	}

	/**
	 * A number, or a string holding one; anything else gives null.
	 */
	public static BigDecimal getBigDecimal(JsonObject jsonObject, String key) {
		JsonValue value = jsonObject == null ? null : jsonObject.get(key);
		if (value instanceof JsonNumber) {
			return ((JsonNumber) value).bigDecimalValue();
		}
		if (value instanceof JsonString) {
			try {
				// Surrounding blanks are allowed, e.g. " 3.5 " gives 3.5; text that is not a
				// number gives null.
				return new BigDecimal(((JsonString) value).getString().trim());
			} catch (NumberFormatException ex) {
				return null;
			}
		}
		return null;
	}

	/**
	 * JSON true or false, or the text "true" or "false"; anything else gives the default.
	 */
	public static boolean toBoolean(JsonObject jsonObject, String key, boolean defaultValue) {
		JsonValue value = jsonObject == null ? null : jsonObject.get(key);
		// A missing key gives String.valueOf(null), which is "null" and matches neither word, so
		// the default is used. JSON true and false print as "true" and "false"; case is ignored,
		// so the text "TRUE" gives true.
		String text = value instanceof JsonString ? ((JsonString) value).getString() : String.valueOf(value);
		if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
			return Boolean.parseBoolean(text);
		}
		return defaultValue;
	}

	/**
	 * The objects of the array under key, each turned into a T; a missing array gives an empty
	 * list and elements that are not objects are skipped.
	 */
	public static <T> List<T> asTypeList(String key, JsonObject jsonObject, Function<JsonObject, T> constructor) {
		List<T> list = new ArrayList<>();
		JsonValue value = jsonObject == null ? null : jsonObject.get(key);
		if (value instanceof JsonArray) {
			for (JsonValue item : (JsonArray) value) {
				// Items that are not objects, such as numbers or nulls, are dropped, so the list
				// can be shorter than the array.
				if (item instanceof JsonObject) {
					list.add(constructor.apply((JsonObject) item));
				}
			}
		}
		return list;
	}

	/**
	 * The value as an object, or null when it is not one.
	 */
	public static JsonObject asJsonObject(JsonValue jsonValue) {
		return jsonValue instanceof JsonObject ? (JsonObject) jsonValue : null;
	}

	/**
	 * Tests only for a Java null reference; a JSON null value is never a JsonObject, so callers
	 * get it as null from asJsonObject.
	 */
	public static boolean isNull(JsonObject jsonObject) {
		return jsonObject == null;
	}
}
