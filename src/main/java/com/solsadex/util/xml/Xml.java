/*
 * Builds XML into one StringBuilder. The only state besides the text is whether a start tag still
 * lacks its '>', and every method that writes content or a new tag closes it first.
 */
package com.solsadex.util.xml;

import java.awt.Color;

/**
 * Writes an XML text node by node. After addNode the start tag stays open for addAttribute until
 * the next value or node; text and attribute values are escaped.
 */
public class Xml {
	private final StringBuilder builder;
	private boolean startTagOpen;

	public Xml(int capacity) {
		builder = new StringBuilder(capacity);
	}

	private void closeStartTag() {
		if (startTagOpen) {
			builder.append('>');
			startTagOpen = false;
		}
	}

	/**
	 * Escapes the four characters &, <, > and "; for example a<b & c becomes a&lt;b &amp; c.
	 */
	private static String escape(String text) {
		StringBuilder escaped = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
				case '&' -> escaped.append("&amp;");
				case '<' -> escaped.append("&lt;");
				case '>' -> escaped.append("&gt;");
				case '"' -> escaped.append("&quot;");
				default -> escaped.append(c);
			}
		}
		return escaped.toString();
	}

	public void addNode(String name) {
		closeStartTag();
		builder.append('<').append(name);
		startTagOpen = true;
	}

	/**
	 * A Color is written "#RRGGBB", a null value as an empty text.
	 */
	public void addAttribute(String name, Object value) {
		String text;
		if (value instanceof Color) {
			// The alpha byte is masked off; for example new Color(0x005EB8) has getRGB 0xFF005EB8
			// and is written #005EB8.
			text = String.format("#%06X", ((Color) value).getRGB() & 0xFFFFFF);
		} else {
			text = value == null ? "" : value.toString();
		}
		builder.append(' ').append(name).append("=\"").append(escape(text)).append('"');
	}

	public void addValue(String value) {
		closeStartTag();
		// A null value writes nothing but still closes the start tag, so addNodeAndClose("name",
		// null) gives <name></name>.
		builder.append(escape(value == null ? "" : value));
	}

	public void closeNode(String name) {
		closeStartTag();
		builder.append("</").append(name).append('>');
	}

	public void addNodeAndClose(String name, String value) {
		addNode(name);
		addValue(value);
		closeNode(name);
	}

	public void addEmptyNode(String name) {
		closeStartTag();
		builder.append('<').append(name).append("/>");
	}

	@Override
	public String toString() {
		return builder.toString();
	}
}
