/*
 * Immutable pair of a display name and an AWT Color. toString returns the name, so components that
 * render items through toString show it.
 */
package com.solsadex.basic.pantone;

import java.awt.Color;

/**
 * A colour of a Pantone list, with its Pantone name.
 */
public class PantoneColor {
	private final String pantoneColor;
	private final Color color;

	public PantoneColor(String pantoneColor, Color color) {
		this.pantoneColor = pantoneColor;
		this.color = color;
	}

	public String getPantoneColor() {
		return pantoneColor;
	}

	public Color getColor() {
		return color;
	}

	@Override
	public String toString() {
		return pantoneColor;
	}
}
