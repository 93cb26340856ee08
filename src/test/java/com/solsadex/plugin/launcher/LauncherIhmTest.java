/*
 * Loads the IHM through Launcher from the jar folder named by the lib.dir system property and
 * initialises it with a temporary attribute directory. It then makes ihmCall requests given as
 * class name, method name and argument. Besides a plain echo call, it converts a TSV file to XLSX
 * and back, and checks that every row read back equals the matching row of the original.
 */
package com.solsadex.plugin.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The host loads the IHM from the folder of jars, initializes it, then makes IHM calls.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class LauncherIhmTest {

	@TempDir
	Path tmp;

	/**
	 * Reads the whole file with opencsv using tab as separator; the parser strips the quotes the
	 * export writes, so quoted output compares equal to plain input.
	 */
	private static List<String[]> readTsv(Path file) throws Exception {
		try (CSVReader reader = new CSVReaderBuilder(Files.newBufferedReader(file))
				.withCSVParser(new CSVParserBuilder().withSeparator('\t').build()).build()) {
			return reader.readAll();
		}
	}

	@Test
	void ihmCallsAnswerAndConvertTsvToXlsxAndBack() throws Exception {
		assertNotNull(Launcher.getIHMClassLoader(System.getProperty("lib.dir")));
		Launcher.initIhm3("<params><ATTRIBUTE_DIRECTORY>" + tmp.resolve("save") + "</ATTRIBUTE_DIRECTORY></params>");

		assertEquals("dummyCall called with arg=[hello]",
				Launcher.ihmCall(new String[] { "com.solsadex.ihm.AboutDialog", "dummyCall", "hello" }));

		Path tsv = tmp.resolve("in.tsv");
		Path xlsx = tmp.resolve("out.xlsx");
		Path back = tmp.resolve("back.tsv");
		// A header row, a text cell containing a space, and small whole numbers, which the import
		// makes numeric and the export writes back with no decimal part.
		Files.writeString(tsv, "name\tcount\nwool\t12\ncotton blend\t7\n");
		assertEquals("", Launcher.ihmCall(new String[] { "com.solsadex.ihm.XlsxUtils", "convertTsvToXlsx",
				"<p><SRC_FILE_PATH>" + tsv + "</SRC_FILE_PATH><DST_FILE_PATH>" + xlsx + "</DST_FILE_PATH></p>" }));
		assertEquals("", Launcher.ihmCall(new String[] { "com.solsadex.ihm.XlsxUtils", "convertXlsxToTsv",
				"<p><SRC_FILE_PATH>" + xlsx + "</SRC_FILE_PATH><DST_FILE_PATH>" + back + "</DST_FILE_PATH></p>" }));

		List<String[]> rows = readTsv(back);
		assertEquals(3, rows.size());
		for (int i = 0; i < rows.size(); i++) {
			// Comparing as lists checks the values, not array identity.
			assertEquals(Arrays.asList(readTsv(tsv).get(i)), Arrays.asList(rows.get(i)));
		}
	}
}
