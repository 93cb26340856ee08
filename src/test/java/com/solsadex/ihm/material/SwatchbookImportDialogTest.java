/*
 * Drives the material import dialog end to end. The IHM is loaded and initialised once with a
 * temporary attribute directory. Each opening runs Launcher.ihmCall on a background thread through
 * DialogDriver.start, and the test then reads and clicks private Swing fields by reflection. One
 * long test walks through a failed and then a successful sign-in, a single import, token
 * switching, a paused collection with a cancel, cleaning, closing, and reopening with saved
 * parameters, so each step relies on the state left by the one before.
 */
package com.solsadex.ihm.material;

import static com.solsadex.ihm.DialogDriver.find;
import static com.solsadex.ihm.DialogDriver.press;
import static com.solsadex.ihm.DialogDriver.start;
import static com.solsadex.ihm.DialogDriver.waitDialog;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsadex.ihm.DialogDriver;
import com.solsadex.plugin.launcher.Launcher;
import com.solsadex.swatchbook.api.SwatchbookAPI;
import com.solsadex.swatchbook.api.SwatchbookAPITest;
import com.solsadex.swatchbook.util.SwatchbookParameters;
import com.solsadex.util.IconKey;
import com.solsadex.util.IconManagement;
import com.solsadex.util.standalone.BasicPluginManagement;

import java.awt.Component;
import java.awt.Dialog;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The import dialog, opened as the host opens it and worked as a user works it, against
 * the stand-in of the Swatchbook service.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SwatchbookImportDialogTest {
	/**
	 * Key under which the dialog keeps its SwatchbookParameters in the plugin attributes; the test
	 * seeds it before opening and reads it back after closing.
	 */
	private static final String SAVED = "ImportParametersPanel_SWATCHBOOK_SAVED_PARAMETERS";

	@TempDir
	static Path tmp;

	@BeforeAll
	static void startServerAndIhm() throws Exception {
		SwatchbookAPITest.startServer();
		Launcher.getIHMClassLoader(System.getProperty("lib.dir"));
		Launcher.initIhm3("<params><ATTRIBUTE_DIRECTORY>" + tmp.resolve("save") + "</ATTRIBUTE_DIRECTORY></params>");
	}

	@AfterAll
	static void stopServer() {
		SwatchbookAPITest.stopServer();
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	/**
	 * Polls every 100 ms for at most 300 tries, about 30 seconds, then asserts once more so a
	 * condition that never held fails the test.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static void click(Object owner, String button) throws Exception {
		AbstractButton jButton = field(owner, button);
		// invokeAndWait returns only after the button's listeners have run on the event thread;
		// work they hand to other threads still needs waitFor.
		SwingUtilities.invokeAndWait(jButton::doClick);
	}

	/**
	 * The IHM call blocks until the dialog closes, so it runs on another thread; its Future yields
	 * the call's answer, and the method returns once the import dialog is showing.
	 */
	private static Future<String> open(Path importDirectory) throws Exception {
		Future<String> result = start(() -> Launcher.ihmCall(new String[] { "com.solsadex.ihm.MaterialManagement", "importMaterial",
				"<p><import_directory>" + importDirectory + "</import_directory><standalone_mode>true</standalone_mode></p>" }));
		waitDialog("Swatchbook material import"::equals);
		return result;
	}

	@Test
	void materialsAndCollectionsAreImportedIntoTheImportDirectory() throws Exception {
		// A wrong password is seeded so that the first connection test fails.
		BasicPluginManagement.getInstance().getPluginAttribute().setAttribute(SAVED,
				new SwatchbookParameters("ada@example.test", "wrong", "", "", false));
		Path importDirectory = tmp.resolve("import");
		Future<String> result = open(importDirectory);
		Dialog dialog = waitDialog("Swatchbook material import"::equals);
		ImportParametersPanel parameters = find(dialog, ImportParametersPanel.class, p -> true);
		DropZonePanel dropZone = find(dialog, DropZonePanel.class, p -> true);

		JTextField url = field(dropZone, "jTextFieldImportURL");
		// Testing with the wrong password must set the error icon on the test button.
		click(parameters, "jButtonTest");
		assertEquals(IconManagement.getIcon(IconKey.ERROR), ((AbstractButton) field(parameters, "jButtonTest")).getIcon());
		// Entering a URL while signed out raises a sign-in failure message, which must be
		// dismissed before going on.
		SwingUtilities.invokeAndWait(() -> url.setText("https://app.swatchbook.us/swatch/" + SwatchbookAPITest.WOOL));
		press(DialogDriver.waitDialogWith("Sign in failed"), "OK");
		JTextField password = field(parameters, "jPasswordField");
		SwingUtilities.invokeAndWait(() -> password.setText("secret"));
		click(parameters, "jButtonTest");
		assertEquals(IconManagement.getIcon(IconKey.CHECK_GREEN), ((AbstractButton) field(parameters, "jButtonTest")).getIcon());

		JTextField created = field(dropZone, "jTextFieldCreated");
		// The updated counter is held as "ignored": re-entering a material that was already
		// imported raises it instead of the created counter.
		JTextField ignored = field(dropZone, "jTextFieldUpdated");
		JTextField canceled = field(dropZone, "jTextFieldCanceled");
		// The same URL is set again after a good sign-in, and this time the import runs and
		// created reaches 1.
		SwingUtilities.invokeAndWait(() -> url.setText("https://app.swatchbook.us/swatch/" + SwatchbookAPITest.WOOL));
		waitFor(() -> "1".equals(created.getText()));
		MaterialPanel wool = find(dialog, MaterialPanel.class, p -> true);
		// The description and picture arrive after the counter changes, so both are polled.
		waitFor(() -> wool.getMaterialDescription().startsWith("Wool twill") && wool.getMaterialPicture() != null);
		String xml = Files.readString(importDirectory.resolve(SwatchbookAPITest.WOOL + ".xml"));
		// The file is named by the uuid, which also appears wrapped in the externalId; the whole
		// XML is passed as the failure message.
		assertTrue(xml.startsWith("<material uuid=\"" + SwatchbookAPITest.WOOL + "\" externalId=\"$SWATCHBOOK[" + SwatchbookAPITest.WOOL + "]$\""), xml);
		assertTrue(xml.contains("<attribute name=\"wool\" value=\"80 %\"></attribute>"), xml);
		assertTrue(Files.exists(importDirectory.resolve(SwatchbookAPITest.WOOL + "_wool-main.png")));

		// a permanent token is checked at the service, and the replaced sign-in is logged out
		JTextField token = field(parameters, "jTextFieldAPIToken");
		// Kept so that the old password session can be checked once the permanent token replaces
		// it.
		String session = token.getText();
		click(parameters, "jRadioButtonPermanentToken");
		SwingUtilities.invokeAndWait(() -> token.setText("bad-token"));
		click(parameters, "jButtonTest");
		assertEquals(IconManagement.getIcon(IconKey.ERROR), ((AbstractButton) field(parameters, "jButtonTest")).getIcon());
		// getMe on a fresh API built from the old session token must give null.
		assertNull(new SwatchbookAPI(null, null, null, session).getMe(), "the password sign-in was logged out");
		SwingUtilities.invokeAndWait(() -> token.setText("permanent-token-ada"));
		click(parameters, "jButtonTest");
		assertEquals(IconManagement.getIcon(IconKey.CHECK_GREEN), ((AbstractButton) field(parameters, "jButtonTest")).getIcon());

		// With a trailing space the URL still points to the same material, which was already
		// imported, so the updated counter becomes 1.
		SwingUtilities.invokeAndWait(() -> url.setText("https://app.swatchbook.us/swatch/" + SwatchbookAPITest.WOOL + " "));
		waitFor(() -> "1".equals(ignored.getText()));

		// a collection pauses the queue: its materials wait for Play, and one is canceled meanwhile
		SwingUtilities.invokeAndWait(() -> url.setText("https://app.swatchbook.us/collection/" + SwatchbookAPITest.SUMMER));
		// Waiting for the denim panel makes sure the collection's materials are listed before they
		// are looked up.
		waitFor(() -> find(dialog, MaterialPanel.class, p -> p.getMaterialDescription().startsWith("Stretch denim")) != null);
		CollectionPanel collection = find(dialog, CollectionPanel.class, p -> true);
		MaterialPanel denim = find(dialog, MaterialPanel.class, p -> p.getMaterialDescription().startsWith("Stretch denim"));
		// With the queue paused the drop zone reports pending work, which makes Close ask for
		// confirmation; answering No keeps the dialog open.
		assertTrue(dropZone.hasImportInProgressOrPending());
		press(dialog, "Close");
		Dialog confirm = waitDialog("Close"::equals);
		press(confirm, "No");
		// Deleting a queued material cancels it before Play, which raises the canceled counter to
		// 1.
		click(denim, "jButtonDelete");
		waitFor(() -> "1".equals(canceled.getText()));
		click(dropZone, "jButtonPlay");
		// After Play the remaining material is imported, created goes from 1 to 2, and the
		// collection panel then allows cleaning.
		waitFor(() -> "2".equals(created.getText()) && collection.canBeCleaned());
		// Collection materials are written under their own uuid, with the collection name placed
		// right after the material name.
		xml = Files.readString(importDirectory.resolve("7a91e3c2-5d48-4f0b-8c26-3e1f9a7b4d22.xml"));
		assertTrue(xml.contains("<name>Linen plain</name><collection>Summer</collection>"), xml);

		// The test switches back to password sign-in before closing, so the parameters saved at
		// close hold the password checked below.
		click(parameters, "jRadioButtonUserPassword");
		click(parameters, "jButtonTest");
		// Clean removes every finished row; with the cancel done and the collection complete, the
		// importing panel ends up empty.
		click(dropZone, "jButtonClean");
		Component[] rows = ((javax.swing.JPanel) field(dropZone, "jPanelImporting")).getComponents();
		assertEquals(0, rows.length, "finished rows are removed");

		press(dialog, "Close");
		// Closing ends the blocking call; because materials were imported, its answer is "OK".
		assertEquals("OK", result.get(30, TimeUnit.SECONDS));
		assertTrue(((ExecutorService) field(dropZone, "timerExecutorService")).isShutdown(), "the timer thread ends with the dialog");

		// the parameters saved by the dialog come back at the next opening, and nothing imported gives ""
		SwatchbookParameters saved = BasicPluginManagement.getInstance().getPluginAttribute().getAttribute(SAVED, SwatchbookParameters.class);
		assertEquals("secret", saved.getSwatchbookPassword());
		assertNull(new SwatchbookAPI(null, null, null, saved.getSwatchbookAPIToken()).getMe(), "closing logged out");
		result = open(importDirectory);
		Dialog again = waitDialog("Swatchbook material import"::equals);
		// The password field is filled from the parameters saved at the previous close.
		assertEquals("secret", ((JTextField) field(find(again, ImportParametersPanel.class, p -> true), "jPasswordField")).getText());
		press(again, "Close");
		assertEquals("", result.get(30, TimeUnit.SECONDS));
	}
}
