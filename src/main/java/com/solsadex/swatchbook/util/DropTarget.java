/*
 * Turns dropped or pasted text into a target kind and a uuid. The text is trimmed, must start with
 * the API domain, and the rest is matched against one regular expression whose groups give the
 * kind and the uuid. Everything is decided in the constructor.
 */
package com.solsadex.swatchbook.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What a dropped or pasted text names: a URL of the API domain whose path holds "swatch/<uuid>"
 * names a material, "collection/<uuid>" a collection; any other text is not recognized.
 */
public class DropTarget {

	public enum Target {
		MATERIAL, COLLECTION, NOT_RECOGNIZED
	}

	/**
	 * Group 1 is the kind and group 2 the uuid of letters, digits and hyphens; anything after it
	 * must start with /, ? or #. E.g. domain "D/" and text "D/a/swatch/ab-12?v=1" give MATERIAL
	 * with uuid ab-12.
	 */
	private static final Pattern PATH = Pattern.compile("(?:^|.*/)(swatch|collection)/([0-9A-Za-z-]+)(?:[/?#].*)?");

	private final String what;
	private final Target target;
	private final String uuid;

	public DropTarget(String apiDomain, Transferable transferable) {
		this(apiDomain, getText(transferable));
	}

	public DropTarget(String apiDomain, String text) {
		what = text == null ? "" : text.trim();
		// Adding the slash lets a domain without one match the same texts, and keeps domain "D"
		// from matching "Dx/swatch/1".
		String domain = apiDomain.endsWith("/") ? apiDomain : apiDomain + "/";
		// Text outside the domain is matched against the empty string, which never matches, so it
		// ends as NOT_RECOGNIZED.
		Matcher matcher = PATH.matcher(what.startsWith(domain) ? what.substring(domain.length()) : "");
		if (matcher.matches()) {
			target = "swatch".equals(matcher.group(1)) ? Target.MATERIAL : Target.COLLECTION;
			uuid = matcher.group(2);
		} else {
			target = Target.NOT_RECOGNIZED;
			uuid = null;
		}
	}

	private static String getText(Transferable transferable) {
		try {
			return (String) transferable.getTransferData(DataFlavor.stringFlavor);
		} catch (UnsupportedFlavorException | IOException ex) {
			// An unreadable transfer gives null; the other constructor turns that into empty text
			// and NOT_RECOGNIZED.
			return null;
		}
	}

	/**
	 * The site that the user opens to find materials and collections.
	 */
	public static String getOpenSwatchbookURL(String domain) {
		return domain;
	}

	public Target getTarget() {
		return target;
	}

	public String getUuid() {
		return uuid;
	}

	public String getWhat() {
		return what;
	}
}
