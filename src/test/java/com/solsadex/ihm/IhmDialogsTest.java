/*
 * Drives each IHM dialog the way the host does. The IHM class loader is set up, and initIhm3 is
 * run once with temporary directories. Every test then starts Launcher.ihmCall on a worker thread
 * through DialogDriver, finds the dialog it opens, acts on it and checks the returned string. Each
 * test is stopped after 60 seconds, and each result is waited for at most 30.
 */
package com.solsadex.ihm;

import static com.solsadex.ihm.DialogDriver.find;
import static com.solsadex.ihm.DialogDriver.press;
import static com.solsadex.ihm.DialogDriver.start;
import static com.solsadex.ihm.DialogDriver.waitDialog;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solsadex.plugin.launcher.Launcher;
import com.solsadex.util.ColorTheme;
import com.solsadex.util.swing.RendererConstants;
import com.solsadex.util.swing.pantone.PantoneColorChooser;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.print.PrintServiceLookup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The IHM dialogs, called as the host calls them: Launcher.ihmCall through BasicPluginManagement.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class IhmDialogsTest {

	@TempDir
	static Path tmp;

	@BeforeAll
	static void initIhm() {
		// lib.dir must be given as a system property; the IHM classes are loaded from there.
		Launcher.getIHMClassLoader(System.getProperty("lib.dir"));
		// The attribute directory is passed as element text and the temporary one as a value
		// attribute, so both forms must be read; the local directory keeps its default.
		Launcher.initIhm3("<params><ATTRIBUTE_DIRECTORY>" + tmp.resolve("save") + "</ATTRIBUTE_DIRECTORY>"
				+ "<TMP_ATTRIBUTE_DIRECTORY value=\"" + tmp.resolve("tmp") + "\"/></params>");
	}

	private static Future<String> ihmCall(String className, String method, String xml) {
		// Class names are relative to com.solsadex.ihm.
		return start(() -> Launcher.ihmCall(new String[] { "com.solsadex.ihm." + className, method, xml }));
	}

	private static String get(Future<String> result) throws Exception {
		return result.get(30, TimeUnit.SECONDS);
	}

	@Test
	void aboutListsThePropertiesAndTheDirectories() throws Exception {
		Future<String> result = ihmCall("AboutDialog", "call", "<params/>");
		Dialog dialog = waitDialog("Java"::equals);
		JTable table = find(dialog, JTable.class, t -> true);
		// Rows are fixed: row 2 holds java.version, and rows 4 and 6 hold the attribute and
		// temporary directories given at init, in column 1.
		assertEquals("java.version", table.getValueAt(2, 0));
		assertEquals(System.getProperty("java.version"), table.getValueAt(2, 1));
		assertEquals(tmp.resolve("save").toString(), table.getValueAt(4, 1));
		assertEquals(tmp.resolve("tmp").toString(), table.getValueAt(6, 1));
		press(dialog, "OK");
		// Closing with OK returns an empty string.
		assertEquals("", get(result));
	}

	@Test
	void adaJavaRoundTripReturnsTheEditedXmlOrNothingWhenClosed() throws Exception {
		// The input value is escaped XML, read as a & b and escaped again in the result.
		Future<String> result = ihmCall("TestAdaJavaDialog", "call", "<p><attribute>color</attribute><value>a &amp; b</value></p>");
		Dialog dialog = waitDialog("Test communication Ada/Java"::equals);
		JTextField attribute = find(dialog, JTextField.class, f -> true);
		assertEquals("color", attribute.getText());
		SwingUtilities.invokeAndWait(() -> attribute.setText("size<2"));
		press(dialog, "OK");
		// The edited attribute comes back escaped as size&lt;2 inside the STR-test_data wrapper.
		assertEquals("<STR-test_data><test attr=\"size&lt;2\">a &amp; b\n\uFED1 \u0409 \u522E</test></STR-test_data>", get(result));

		result = ihmCall("TestAdaJavaDialog", "call", "<p><attribute>color</attribute></p>");
		Dialog again = waitDialog("Test communication Ada/Java"::equals);
		// Closing the window without pressing a button also returns an empty string.
		SwingUtilities.invokeAndWait(() -> again.dispatchEvent(new WindowEvent(again, WindowEvent.WINDOW_CLOSING)));
		assertEquals("", get(result));
	}

	@Test
	void colourChoiceGivesThePantoneNameOfTheChosenColour() throws Exception {
		Path file = tmp.resolve("pantone.txt");
		// Two good lines and one that does not read, so the list must hold exactly 2 colours.
		Files.writeString(file, "PANTONE 186 C;#C8102E\nnot a colour line\nPANTONE 300 C;#005EB8\n");
		String params = "<p><file>" + file + "</file><color>#005EB8</color></p>";

		Future<String> result = ihmCall("ColorManagement", "choose", params);
		Dialog dialog = waitDialog("Color"::equals);
		PantoneColorChooser chooser = find(dialog, PantoneColorChooser.class, c -> true);
		// The colour passed in is preselected, and it matches PANTONE 300 C.
		assertEquals(new Color(0x005EB8), chooser.getColor());
		assertEquals(2, find(dialog, JList.class, l -> true).getModel().getSize());
		press(dialog, "OK");
		assertEquals("<choosedColor color=\"#005EB8\"><name>PANTONE 300 C</name></choosedColor>", get(result));

		result = ihmCall("ColorManagement", "choose", "<p><file>" + file + "</file><color>#123456</color></p>");
		press(waitDialog("Color"::equals), "OK");
		// A colour found in no line of the file gives an empty name element.
		assertEquals("<choosedColor color=\"#123456\"><name/></choosedColor>", get(result));

		// A missing file still opens the chooser with an empty list, and Cancel returns an empty
		// string.
		result = ihmCall("ColorManagement", "choose", "<p><file>" + tmp.resolve("missing.txt") + "</file></p>");
		Dialog noFile = waitDialog("Color"::equals);
		assertEquals(0, find(noFile, JList.class, l -> true).getModel().getSize());
		press(noFile, "Cancel");
		assertEquals("", get(result));
	}

	@Test
	void themeChangeFollowsTheIconThemeUnlessAColourThemeIsGiven() throws Exception {
		// A visible frame shows what the theme change does to open windows: it must no longer be
		// showing afterwards.
		JFrame open = new JFrame("open");
		SwingUtilities.invokeAndWait(() -> open.setVisible(true));
		try {
			// DARK_OFFICE as the icon theme switches to the dark colour theme and Nimbus, and
			// RendererConstants must have reread its colour.
			assertEquals("OK", get(ihmCall("Config", "themeChange", "<p><Icon_Theme>DARK_OFFICE</Icon_Theme></p>")));
			assertEquals(ColorTheme.DARK, ColorTheme.getCurrentTheme());
			assertTrue(UIManager.getLookAndFeel() instanceof NimbusLookAndFeel);
			assertFalse(open.isShowing());
			assertEquals(UIManager.getColor("Label.foreground"), RendererConstants.getForegroundColor());

			// A colour theme alone, without an icon theme, leaves the current theme unchanged.
			assertEquals("OK", get(ihmCall("Config", "themeChange", "<p><Color_Theme>LIGHT</Color_Theme></p>")));
			assertEquals(ColorTheme.DARK, ColorTheme.getCurrentTheme());

			// With both given, the colour theme wins.
			assertEquals("OK", get(ihmCall("Config", "themeChange", "<p><Icon_Theme>DARK_OFFICE</Icon_Theme><Color_Theme>LIGHT</Color_Theme></p>")));
			assertEquals(ColorTheme.LIGHT, ColorTheme.getCurrentTheme());
			assertFalse(UIManager.getLookAndFeel() instanceof NimbusLookAndFeel);
		} finally {
			// The light theme is put back for the other tests.
			ColorTheme.setCurrentTheme(ColorTheme.LIGHT);
			open.dispose();
		}
	}

	@Test
	void barcodeCallsWithoutAPrinterSaySo() throws Exception {
		// Runs only where no printer is installed; both calls then show a No printer found message
		// and return an empty string.
		assumeTrue(PrintServiceLookup.lookupDefaultPrintService() == null, "a printer is installed");
		Future<String> result = ihmCall("BarCode", "print", "<p><code>00000042</code><info>Line one</info></p>");
		press(DialogDriver.waitDialogWith("No printer found"), "OK");
		assertEquals("", get(result));
		result = ihmCall("BarCode", "setPrinter", "<p/>");
		press(DialogDriver.waitDialogWith("No printer found"), "OK");
		assertEquals("", get(result));
	}

	@Test
	void showErrorShowsItsErrorDialog() throws Exception {
		// showError blocks on its modal dialog, so it runs on a worker thread; the dialog is found
		// by the exception's text.
		Future<?> shown = start(() -> {
			DialogUtil.showError(new IllegalStateException("broken"), "logout");
			return null;
		});
		Dialog dialog = DialogDriver.waitDialogWith("java.lang.IllegalStateException: broken");
		assertEquals("Error", dialog.getTitle());
		assertTrue(find(dialog, JLabel.class, l -> "logout".equals(l.getText())) != null);
		press(dialog, "OK");
		// The call must return once OK is pressed.
		shown.get(30, TimeUnit.SECONDS);
	}
}
