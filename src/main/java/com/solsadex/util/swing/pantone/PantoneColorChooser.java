/*
 * Extends the standard colour chooser with a first tab listing Pantone colours read from a text
 * file at construction. The colour list is filled once. The inner panel copies it into a JList and
 * keeps list selection and chooser colour in step both ways. getSelectedPantoneColor matches the
 * current colour against the list.
 */
package com.solsadex.util.swing.pantone;

import com.solsadex.basic.misc.StringsIF;
import com.solsadex.basic.pantone.PantoneColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.colorchooser.AbstractColorChooserPanel;

/**
 * A colour chooser that also offers the Pantone colours of a file, one "name;#RRGGBB" a line. A
 * missing or unreadable file, or a line that does not read, offers no colour for it.
 */
public class PantoneColorChooser extends JColorChooser {
	private final List<PantoneColor> pantoneColors = new ArrayList<>();

	public PantoneColorChooser(StringsIF strings, File dmColorFile) {
		// Must run before the PantonePanel is created, because the panel's JList copies the list
		// when it is built.
		readPantoneColors(dmColorFile);
		AbstractColorChooserPanel[] panels = getChooserPanels();
		// The Pantone panel goes first, followed by the standard panels in their own order.
		AbstractColorChooserPanel[] withPantone = new AbstractColorChooserPanel[panels.length + 1];
		withPantone[0] = new PantonePanel(strings.getString("dic_pantone"));
		System.arraycopy(panels, 0, withPantone, 1, panels.length);
		setChooserPanels(withPantone);
	}

	private void readPantoneColors(File dmColorFile) {
		if (dmColorFile == null) {
			return;
		}
		try {
			// Every line is read before any is parsed, so a file that fails to read at any point
			// leaves the list empty.
			for (String line : Files.readAllLines(dmColorFile.toPath(), StandardCharsets.UTF_8)) {
				// For example "PANTONE 186 C;#C8102E" gives the name PANTONE 186 C and the colour
				// #C8102E; a line with no ';' or with two is skipped.
				String[] parts = line.split(";");
				if (parts.length == 2) {
					try {
						pantoneColors.add(new PantoneColor(parts[0].trim(), Color.decode(parts[1].trim())));
					} catch (NumberFormatException ex) {
						// not a colour: the line is skipped
					}
				}
			}
		} catch (IOException ex) {
			// no Pantone colours to offer
		}
	}

	/**
	 * The Pantone colour that is the chosen colour, or null when it is none of them.
	 */
	public PantoneColor getSelectedPantoneColor() {
		// Colours compare by their full ARGB value, so only an exact match counts; with
		// duplicates, the first line of the file wins.
		return pantoneColors.stream().filter(pantoneColor -> pantoneColor.getColor().equals(getColor())).findFirst().orElse(null);
	}

	/**
	 * Lists the Pantone colours with their swatch; picking one sets the chooser's colour.
	 */
	private class PantonePanel extends AbstractColorChooserPanel {
		private final String displayName;
		private final JList<PantoneColor> jListPantone = new JList<>(pantoneColors.toArray(new PantoneColor[0]));

		PantonePanel(String displayName) {
			this.displayName = displayName;
		}

		@Override
		protected void buildChooser() {
			setLayout(new BorderLayout());
			jListPantone.setCellRenderer(new DefaultListCellRenderer() {
				@Override
				public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
					JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					// Each cell shows a 16 by 12 swatch of its colour beside the renderer's usual
					// text for the value.
					label.setIcon(new ColorIcon(((PantoneColor) value).getColor()));
					return label;
				}
			});
			// Selecting a row sets the chooser's colour, while a cleared selection leaves the
			// colour as it is.
			jListPantone.addListSelectionListener(evt -> {
				PantoneColor selected = jListPantone.getSelectedValue();
				if (selected != null) {
					getColorSelectionModel().setSelectedColor(selected.getColor());
				}
			});
			add(new JScrollPane(jListPantone), BorderLayout.CENTER);
		}

		@Override
		public void updateChooser() {
			// Called when the chooser's colour changes, so a colour set in code or in another
			// panel selects the matching row or clears the selection.
			PantoneColor selected = getSelectedPantoneColor();
			if (selected == null) {
				jListPantone.clearSelection();
			} else {
				jListPantone.setSelectedValue(selected, true);
			}
		}

		@Override
		public String getDisplayName() {
			return displayName;
		}

		@Override
		public Icon getSmallDisplayIcon() {
			// No icons, so the tab shows only its display name.
			return null;
		}

		@Override
		public Icon getLargeDisplayIcon() {
			return null;
		}
	}

	private static class ColorIcon implements Icon {
		private final Color color;

		ColorIcon(Color color) {
			this.color = color;
		}

		@Override
		public void paintIcon(Component c, java.awt.Graphics g, int x, int y) {
			g.setColor(color);
			g.fillRect(x, y, getIconWidth(), getIconHeight());
		}

		@Override
		public int getIconWidth() {
			return 16;
		}

		@Override
		public int getIconHeight() {
			return 12;
		}
	}
}
