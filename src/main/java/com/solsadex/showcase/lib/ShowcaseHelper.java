/*
 * Packs a directory into a zip archive at a target path, optionally encrypting it, while a wait
 * dialog is shown through SwingUtil.asyncExec. The zip is first written to a temporary file, which
 * is then either encrypted into the target or copied over it. Afterwards the temporary file and
 * the whole source directory are deleted. The static dialog field links the step that shows the
 * dialog with the later step that hides it.
 */
package com.solsadex.showcase.lib;

import com.solsadex.basic.encryption.CryptoException;
import com.solsadex.basic.encryption.CryptoIO;
import com.solsadex.basic.logger.Logger;
import com.solsadex.basic.logger.LoggerIF;
import com.solsadex.basic.zip.ZipUtil;
import com.solsadex.util.standalone.BasicPluginManagement;
import com.solsadex.util.swing.SimpleWaitDialog;
import com.solsadex.util.swing.SwingUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

public class ShowcaseHelper {

  private static final LoggerIF LOGGER = Logger.getLogger(ShowcaseHelper.class);

  private static final String SECRET_KEY = "<SECRET_KEY>";

  private static final String INIT_VECTOR = "<INIT_VECTOR>";

  static SimpleWaitDialog archiveCreationWaitDialog;

  /**
   * Streams the whole source file through a CryptoIO built from the class's fixed key and
   * initialization vector. Try-with-resources closes both streams even if encryption throws.
   */
  private static void encryptZip(Path src, Path dst) throws CryptoException, IOException {
    CryptoIO cryptoIO = new CryptoIO(SECRET_KEY, INIT_VECTOR);
    try (FileInputStream fis = new FileInputStream(src.toFile()); FileOutputStream fos = new FileOutputStream(dst.toFile());) {
      cryptoIO.encryptStream(fis, fos);
    }
  }

  public static void createZipArchive(String targetPath, String temporaryPath, boolean encryptedPackage) {

    final Path directory = Paths.get(temporaryPath);
    final Path packagedZip = Paths.get(targetPath);
    String title = BasicPluginManagement.getInstance().getString("dic_r3_showcase_archive_creation");
    String message = BasicPluginManagement.getInstance().getString("dic_in_progress...");
    // Queued asynchronously, so zipping starts without waiting for the dialog to appear.
    SwingUtil.asyncExec(() -> {
      archiveCreationWaitDialog = new SimpleWaitDialog(null, title, message, Long.MIN_VALUE);
      archiveCreationWaitDialog.setVisible(true);
    });
    Path temporaryZip = null;
    try {
      // Zipping into a temporary file first means a failed zip never writes to the target path.
      temporaryZip = Files.createTempFile("showcase-tmp-pkg", ".zip");
      ZipUtil.zip(temporaryZip, directory, 5);
      if (encryptedPackage) {
        encryptZip(temporaryZip, packagedZip);
      } else {
        Files.copy(temporaryZip, packagedZip, StandardCopyOption.REPLACE_EXISTING);
      }
      Files.delete(temporaryZip);
    } catch (CryptoException | IOException ioe) {
      LOGGER.error("Error while creating archive", ioe);
      // The temp file does not outlive a failure either.
      if (temporaryZip != null) {
        temporaryZip.toFile().delete();
      }
    }

    // reverse order deletes children before their parent directories
    try (Stream<Path> walker = Files.walk(directory)) {
      // File::delete results are ignored, so an entry that cannot be removed is skipped silently.
      // The directory itself is deleted last.
      walker.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
    } catch (IOException ioe) {
      LOGGER.error("Error while cleaning temporary files", ioe);
    }
    LOGGER.info(String.format("packaging for %s successfull", targetPath));
    SwingUtil.asyncExec(() -> {
      if (archiveCreationWaitDialog.isVisible()) {
        archiveCreationWaitDialog.setVisible(false);
      }
    });

  }

  ShowcaseHelper() {}

}
