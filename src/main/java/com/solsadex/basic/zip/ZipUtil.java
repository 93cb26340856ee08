/*
 * Zips a directory tree into one file. It walks the tree, sorts the paths and writes one entry per
 * path, with a slash-named entry for each directory and the copied bytes for each file.
 */
package com.solsadex.basic.zip;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	private ZipUtil() {
	}

	/**
	 * Writes the contents of directory into zipFile, entries named by their path relative to the
	 * directory, compressed at the given level (0 to 9).
	 */
	public static void zip(Path zipFile, Path directory, int level) throws IOException {
		try (OutputStream os = Files.newOutputStream(zipFile);
				ZipOutputStream zos = new ZipOutputStream(os);
				Stream<Path> walker = Files.walk(directory)) {
			zos.setLevel(level);
			// Skipping the root avoids an entry with an empty name. Sorting gives the same entry
			// order on every run and puts each directory before its contents.
			Iterator<Path> paths = walker.filter(path -> !path.equals(directory)).sorted().iterator();
			while (paths.hasNext()) {
				Path path = paths.next();
				// Entry names need forward slashes, so Windows separators are replaced; e.g.
				// sub\a.txt becomes sub/a.txt.
				String name = directory.relativize(path).toString().replace('\\', '/');
				if (Files.isDirectory(path)) {
					// The trailing slash is what marks a zip entry as a directory.
					zos.putNextEntry(new ZipEntry(name + "/"));
				} else {
					zos.putNextEntry(new ZipEntry(name));
					Files.copy(path, zos);
				}
				zos.closeEntry();
			}
		}
	}
}
