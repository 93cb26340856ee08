/*
 * Creates icons on first request and keeps one per key in each of two EnumMaps, one per size. The
 * synchronized helper makes check and creation one step, so concurrent callers get the same
 * instance.
 */
package com.solsadex.util;

import java.awt.image.BufferedImage;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The icons of the IHM, one per key and size. No art ships: each icon is a blank placeholder of
 * its size, and the same key always gives the same icon.
 */
public class IconManagement {
	private static final int SIZE = 16;
	private static final int BIG_SIZE = 32;

	private static final Map<IconKey, Icon> ICONS = new EnumMap<>(IconKey.class);
	private static final Map<IconKey, Icon> BIG_ICONS = new EnumMap<>(IconKey.class);

	private IconManagement() {
	}

	private static synchronized Icon getIcon(Map<IconKey, Icon> icons, IconKey key, int size) {
		// The key's name becomes the icon description; computeIfAbsent builds an icon only when
		// the map has none for that key.
		return icons.computeIfAbsent(key, k -> new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB), k.name()));
	}

	public static Icon getIcon(IconKey key) {
		return getIcon(ICONS, key, SIZE);
	}

	public static Icon getBigIcon(IconKey key) {
		return getIcon(BIG_ICONS, key, BIG_SIZE);
	}
}
