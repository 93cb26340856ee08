/*
 * Each public reader parses the whole XML again through getParameterElements, keeps the root
 * children with the wanted tag name and takes their values through getValue. Single-value readers
 * take the last match and convert it, falling back to the caller's default when it is absent or
 * cannot be converted.
 */
package com.solsadex.util;

import com.solsadex.basic.misc.StringUtil;

import java.awt.Color;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the XML parameters of the host: each parameter is a child element of the root, its value
 * in the "value" attribute or else its text. A null or empty document holds no parameter; a
 * document that does not parse throws IllegalArgumentException.
 */
public class ParamUtil {

	private ParamUtil() {
	}

	private static List<Element> getParameterElements(String xml) {
		List<Element> elements = new ArrayList<>();
		// Blank text counts as no parameters rather than as a parse error.
		if (xml == null || xml.isBlank()) {
			return elements;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Empty access lists stop the parser from loading external DTDs and schemas.
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
			NodeList children = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
					.getDocumentElement().getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				// Only direct element children count; text and comment nodes are skipped, e.g.
				// <p><a value="1"/><b>2</b></p> gives a and b.
				if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
					elements.add((Element) children.item(i));
				}
			}
			return elements;
		} catch (ParserConfigurationException | SAXException | IOException ex) {
			throw new IllegalArgumentException("Bad XML parameters: " + xml, ex);
		}
	}

	private static String getValue(Element element, boolean trim) {
		String attribute = element.getAttribute("value");
		// getAttribute gives "" when the attribute is absent, so an empty value attribute falls
		// back to the text too; e.g. <a value="">x</a> gives "x".
		String value = attribute.isEmpty() ? element.getTextContent() : attribute;
		return trim ? value.trim() : value;
	}

	/**
	 * The value of the last parameter of that name, or the default when there is none.
	 */
	public static String getStringParam(String name, String xml, String defaultValue) {
		String[] values = getStringsParam(name, xml);
		// E.g. <p><a>1</a><a>2</a></p> gives "2" for a.
		return values.length == 0 ? defaultValue : values[values.length - 1];
	}

	/**
	 * Like getStringParam, but an empty value gives the default too.
	 */
	public static String getSimpleStringParam(String name, String xml, String defaultValue) {
		String value = getStringParam(name, xml, null);
		// Values are already trimmed, so text made only of whitespace also gives the default.
		return StringUtil.isNullOrEmpty(value) ? defaultValue : value;
	}

	/**
	 * The values of every parameter of that name, in document order.
	 */
	public static String[] getStringsParam(String name, String xml) {
		return getParameterElements(xml).stream()
				.filter(element -> element.getTagName().equals(name))
				.map(element -> getValue(element, true))
				.toArray(String[]::new);
	}

	/**
	 * A value that StringUtil.getBoolean cannot read gives the default.
	 */
	public static boolean getBooleanParam(String name, String xml, boolean defaultValue) {
		String value = getStringParam(name, xml, null);
		try {
			// A value that trims to empty is rejected by getBoolean and so gives the default.
			return value == null ? defaultValue : StringUtil.getBoolean(value);
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	/**
	 * A colour written "#RRGGBB"; a missing or unreadable value gives the default.
	 */
	public static Color getColorParam(String name, String xml, Color defaultValue) {
		String value = getStringParam(name, xml, null);
		try {
			// Color.decode also reads decimal and octal forms, e.g. "255" gives blue; empty text
			// throws and gives the default.
			return value == null ? defaultValue : Color.decode(value);
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	/**
	 * Every parameter by name, the last one winning, with String values, trimmed or as written.
	 */
	public static Map<String, Object> extractParameters(String xml, boolean trim) {
		Map<String, Object> parameters = new LinkedHashMap<>();
		for (Element element : getParameterElements(xml)) {
			// The values are Strings despite the Object type. put replaces an earlier value of the
			// same name, but the name keeps its first position in the map.
			parameters.put(element.getTagName(), getValue(element, trim));
		}
		return parameters;
	}
}
