/*
 * Wraps one attribute JSON object and reads each field through JsonUtil on every getter call, so
 * nothing is cached. Attributes nest through the "children" array, which forms a tree. Static
 * helpers find attributes in a list by exact name. Other helpers map free-text unit names to a
 * measure-unit constant name, and split "number unit" strings into a BigDecimal and the unit text.
 */
package com.solsadex.swatchbook.api;

import com.solsadex.basicee.json.JsonUtil;

import jakarta.json.JsonObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Attribute {
	
	/**
	 * Each constant lists the unit spellings it accepts, compared case-insensitively; the constant
	 * name itself is never compared, so "kg" matches nothing while "kilogram" matches KG.
	 */
	private static enum RcsdmMeasureUnitId {
		CM("centimeter", "cm"),
		FT("foot", "ft"),
		FT2("square foot", "sf"),
		G("gram", "g"),
		IN("inch", "in"),
		IN2("square inch", "si"),
		KG("kilogram"),
		M("meter", "m"),
		M2("square meter", "sm"),
		MM("millimeter", "mm"),
		YD("yard", "yd");
		
		private final String[] units;
		
		private RcsdmMeasureUnitId(String...  units) {
			this.units = units;
		}
		
		/**
		 * Returns null for a null unit or one no constant lists; the first match in declaration
		 * order wins.
		 */
		private static RcsdmMeasureUnitId from(String unit) {
			return unit == null ? null : Arrays.stream(values()).filter(rcsdmMeasureUnitId -> Arrays.stream(rcsdmMeasureUnitId.units).anyMatch(unit::equalsIgnoreCase)).findFirst().orElse(null);
		}
	}
	
	/**
	 * Returns the constant name, or the given default when nothing matches: "Square Foot" gives
	 * "FT2", and "furlong" gives defaultRCSDMUnitId.
	 */
	public static String toRCSDMMeasureUnitId(String unit, String defaultRCSDMUnitId) {
		return Optional.ofNullable(RcsdmMeasureUnitId.from(unit)).map(RcsdmMeasureUnitId::name).orElse(defaultRCSDMUnitId);
	}
	
	/**
	 * Names are compared exactly and case-sensitively through Objects.equals, so a null name
	 * matches attributes with no name; a null list yields an empty stream.
	 */
	private static Stream<Attribute> filterAttributeListByName(List<Attribute> attributes, String name) {
		return attributes == null ? Stream.empty() : attributes.stream().filter(attribute -> Objects.equals(attribute.getName(), name));
	}
	/**
	 * Returns null when no attribute has the name; with duplicate names any one may be returned,
	 * and filter gives them all.
	 */
	public static Attribute get(List<Attribute> attributes, String name) {
		return filterAttributeListByName(attributes, name).findAny().orElse(null);
	}
	public static List<Attribute> filter(List<Attribute> attributes, String name) {
		return filterAttributeListByName(attributes, name).collect(Collectors.toList());
	}

	/**
	 * Expects a number, one space, then the unit, and parses the text before the first space:
	 * "12.5 cm" gives 12.5.
	 */
	public static BigDecimal getNumberPart(String value) {
		if (value == null) {
			return null;
		} else {
			int spaceIndex = value.indexOf(' ');
			return new BigDecimal(value.substring(0, spaceIndex));
		}
	}
	
	/**
	 * Returns the text after the first space: "12.5 cm" gives "cm"; a value without a space is
	 * returned whole because indexOf yields -1.
	 */
	public static String getUnitPart(String value) {
		if (value == null) {
			return null;
		} else {
			int spaceIndex = value.indexOf(' ');
			return value.substring(spaceIndex + 1, value.length());
		}
	}

	private final JsonObject jsonObject;

	/**
	 * The JSON object is kept as given and read on demand by each getter.
	 */
	public Attribute(JsonObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public String getId() {
		return JsonUtil.getString(jsonObject, "id");
	}

	public String getName() {
		return JsonUtil.getString(jsonObject, "name");
	}

	public String getValue() {
		return JsonUtil.getString(jsonObject, "value");
	}
	
	public BigDecimal getValueNumber() {
		return getNumberPart(getValue());
	}
	
	public String getValueUnit() {
		return getUnitPart(getValue());
	}

	public String getValueCode() {
		return JsonUtil.getString(jsonObject, "valueCode");
	}
	
	public BigDecimal getValueCodeNumber() {
		return getNumberPart(getValueCode());
	}
	
	public String getValueCodeUnit() {
		return getUnitPart(getValueCode());
	}

	public String getUrl() {
		return JsonUtil.getString(jsonObject, "url");
	}

	public String getType() {
		return JsonUtil.getString(jsonObject, "type");
	}

	/**
	 * Builds new Attribute wrappers from the "children" array on every call.
	 */
	public List<Attribute> getChildren() {
		return JsonUtil.asTypeList("children", jsonObject, Attribute::new);
	}
	
	public boolean isTurnedOff() {
		return JsonUtil.toBoolean(jsonObject, "turned_off", false);
	}
}
