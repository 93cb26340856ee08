/*
 * Runs ShowcaseHelper.createZipArchive twice on a small folder built by showcase, first plain and
 * then encrypted, and checks that the folder is removed and that the shared static wait dialog
 * ends hidden. The plain archive is read back entry by entry. The encrypted one is only sized
 * against the plain one, so the plain run must come first.
 */
package com.solsadex.showcase.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ShowcaseHelperTest {

	@TempDir
	Path tmp;

	private Path showcase() throws Exception {
		Path directory = tmp.resolve("showcase");
		Files.createDirectories(directory.resolve("images"));
		Files.writeString(directory.resolve("index.xml"), "<showcase/>");
		Files.write(directory.resolve("images/a.png"), new byte[] { 1, 2, 3 });
		return directory;
	}

	private static void waitDialogHidden() throws Exception {
		// Two empty invokeAndWait rounds let the events queued by the archive call, and the events
		// those queue in turn, run before the dialog is examined.
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("Showcase archive creation", ShowcaseHelper.archiveCreationWaitDialog.getTitle());
		assertFalse(ShowcaseHelper.archiveCreationWaitDialog.isVisible());
	}

	@Test
	void archiveHoldsTheFolderContentsPlainOrEncrypted() throws Exception {
		Path plain = tmp.resolve("plain.zip");
		Path directory = showcase();
		ShowcaseHelper.createZipArchive(plain.toString(), directory.toString(), false);
		assertFalse(Files.exists(directory));
		waitDialogHidden();

		Map<String, byte[]> entries = new HashMap<>();
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(plain))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				entries.put(entry.getName(), zip.readAllBytes());
			}
		}
		assertEquals("<showcase/>", new String(entries.get("index.xml")));
		assertEquals("[1, 2, 3]", Arrays.toString(entries.get("images/a.png")));

		Path encrypted = tmp.resolve("encrypted.zip");
		// showcase() is called again because the plain run removed the folder; it recreates the
		// folder at the same path, which is why directory is checked again below.
		ShowcaseHelper.createZipArchive(encrypted.toString(), showcase().toString(), true);
		assertFalse(Files.exists(directory));
		waitDialogHidden();
		// For a 200-byte plain archive, 200 / 16 = 12, so 13 blocks or 208 bytes are expected; a
		// plain archive of exactly 208 bytes would give 224.
		byte[] bytes = Files.readAllBytes(encrypted);
		// AES in blocks of 16 bytes, with one block of padding at most
		assertEquals((Files.size(plain) / 16 + 1) * 16, bytes.length);
		// A zip file begins with "PK", so output that still starts that way was not encrypted.
		assertNotEquals("PK", new String(bytes, 0, 2));
	}
}
