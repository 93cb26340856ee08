/*
 * Gives a read-only view of a swatch JSON object. Plain getters read single fields through
 * JsonUtil. The list getters walk the nested attribute tree by fixed, case-sensitive names, for
 * example "visualization", then "xTex", then its children. They return null as soon as any level
 * is missing. Each call parses again from the JSON object.
 */
package com.solsadex.swatchbook.api;

import com.solsadex.basicee.json.JsonUtil;

import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.math.BigDecimal;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Material {

	private final JsonObject jsonObject;

	public Material(JsonValue jsonValue) {
		jsonObject = JsonUtil.asJsonObject(jsonValue);
	}

	public String getName() {
		return JsonUtil.getString(jsonObject, "name");
	}

	public String getColor() {
		return JsonUtil.getString(jsonObject, "color");
	}

	/**
	 * Returns null when there is no "colors" object; otherwise it reads the "items" array under
	 * it, drops items flagged turned_off and keeps each item's value.
	 */
	public List<String> getColors() {
		JsonObject colors = jsonObject.getJsonObject("colors");
		if (colors == null) {
			return null;
		} else {
			List<Attribute> items = JsonUtil.asTypeList("items", colors, Attribute::new);
			return items
					.stream()
					.filter(Predicate.not(Attribute::isTurnedOff))
					.map(Attribute::getValue)
					.collect(Collectors.toList());
		}
	}


	public String getUuid() {
		return JsonUtil.getString(jsonObject, "uuid");
	}

	/**
	 * Tags are stored as one string joined by ":,:", so "wool:,:blue" gives ["wool", "blue"]; the
	 * separator has no regex metacharacters, so split treats it literally.
	 */
	public String[] getTags() {
		String tags = JsonUtil.getString(jsonObject, "tags");
		return tags != null ? tags.split(":,:") : null;
	}

	public String getParentId() {
		return JsonUtil.getString(jsonObject, "parentId");
	}

	public String getMaterialId() {
		return JsonUtil.getString(jsonObject, "materialId");
	}

	public BigDecimal getPrice() {
		return JsonUtil.getBigDecimal(jsonObject, "price");
	}

	public String getMainImage() {
		return JsonUtil.getString(jsonObject, "mainImage");
	}

	public String getRollImage() {
		return JsonUtil.getString(jsonObject, "rollImage");
	}

	public BigDecimal getHigg() {
		return JsonUtil.getBigDecimal(jsonObject, "higg");
	}

	/**
	 * The "supplier" key is expected to be present, since Jakarta's isNull throws when the key is
	 * absent; an explicit JSON null gives null.
	 */
	public Supplier getSupplier() {
		if (jsonObject.isNull("supplier")) {
			return null;
		} else {
			return new Supplier(jsonObject.getJsonObject("supplier"));
		}
	}

	/**
	 * As with supplier, only an explicit JSON null gives null here.
	 */
	public PhysicalDimensions getPhysicalDimensions() {
		if (jsonObject.isNull("physicalDimensions")) {
			return null;
		} else {
			return new PhysicalDimensions(jsonObject.getJsonObject("physicalDimensions"));
		}
	}

	public List<Attribute> getAttributes() {
		return JsonUtil.asTypeList("attributes", jsonObject, Attribute::new);
	}

	/**
	 * Follows visualization, then xTex, and returns the children of xTex.
	 */
	public List<Attribute> getXtexList() {
		Attribute visualization = Attribute.get(getAttributes(), "visualization");
		if (visualization == null) {
			return null;
		} else {
			Attribute xTex = Attribute.get(visualization.getChildren(), "xTex");
			if (xTex == null) {
				return null;
			} else {
				return xTex.getChildren();
			}
		}
	}

	/**
	 * Same path as getXtexList but ends at the "AxF" child, matched with that exact case.
	 */
	public List<Attribute> getAxFList() {
		Attribute visualization = Attribute.get(getAttributes(), "visualization");
		if (visualization == null) {
			return null;
		} else {
			Attribute axF = Attribute.get(visualization.getChildren(), "AxF");
			if (axF == null) {
				return null;
			} else {
				return axF.getChildren();
			}
		}
	}

	/**
	 * Returns null when there is no "prices" object; otherwise it wraps each entry of its "items"
	 * array as a Price.
	 */
	public List<Price> getPriceList() {
		JsonObject prices = jsonObject.getJsonObject("prices");
		if (prices == null) {
			return null;
		} else {
			return JsonUtil.asTypeList("items", prices, Price::new);
		}
	}

	/**
	 * Only one level deep: returns the children of the top-level "pricing" attribute.
	 */
	public List<Attribute> getPricingList() {
		Attribute pricing = Attribute.get(getAttributes(), "pricing");
		if (pricing == null) {
			return null;
		} else {
			return pricing.getChildren();
		}
	}

	/**
	 * Follows dimensions, then parameters, and returns the children of parameters.
	 */
	public List<Attribute> getDimensionList() {
		Attribute dimensions = Attribute.get(getAttributes(), "dimensions");
		if (dimensions == null) {
			return null;
		} else {
			Attribute parameters = Attribute.get(dimensions.getChildren(), "parameters");
			if (parameters == null) {
				return null;
			} else {
				return parameters.getChildren();
			}
		}
	}

	/**
	 * "composition/content" is one attribute name, not a path; its "content type" child holds the
	 * list.
	 */
	public List<Attribute> getCompositionList() {
		Attribute composition = Attribute.get(getAttributes(), "composition/content");
		if (composition == null) {
			return null;
		} else {
			Attribute contentType = Attribute.get(composition.getChildren(), "content type");
			if (contentType == null) {
				return null;
			} else {
				return contentType.getChildren();
			}
		}
	}

	/**
	 * Follows treatments, then treatment, and returns the children of treatment.
	 */
	public List<Attribute> getTreatmentList() {
		Attribute treatments = Attribute.get(getAttributes(), "treatments");
		if (treatments == null) {
			return null;
		} else {
			Attribute treatment = Attribute.get(treatments.getChildren(), "treatment");
			if (treatment == null) {
				return null;
			} else {
				return treatment.getChildren();
			}
		}
	}

	/**
	 * Only one level deep: returns the children of the top-level "classifications" attribute.
	 */
	public List<Attribute> getClassificationList() {
		Attribute classifications = Attribute.get(getAttributes(), "classifications");
		if (classifications == null) {
			return null;
		} else {
			return classifications.getChildren();
		}
	}
}
