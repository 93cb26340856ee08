/*
 * Round-trips spreadsheet data through XlsxUtils. Each test writes an input file into a JUnit
 * temporary folder and passes both paths to a converter as one tagged parameter string. It then
 * reads the output back with POI or as plain text. An empty return string means success, and a
 * failure returns a message that names the bad source path.
 */
package com.solsadex.ihm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XlsxUtilsTest {

	@TempDir
	Path tmp;

	/**
	 * Paths are concatenated without escaping into the tags the converters read.
	 */
	private static String params(Path source, Path destination) {
		return "<p><SRC_FILE_PATH>" + source + "</SRC_FILE_PATH><DST_FILE_PATH>" + destination + "</DST_FILE_PATH></p>";
	}

	@Test
	void wholeNumbersBecomeNumericCellsAndOtherTextStaysText() throws Exception {
		Path tsv = tmp.resolve("in.tsv");
		Path xlsx = tmp.resolve("out.xlsx");
		// The cells cover four cases: " 007 " is trimmed and becomes the number 7.0, 2.5 is not
		// whole and stays text, "abc" stays text, and 3000000000 is whole but beyond int range, so
		// it also stays text.
		Files.writeString(tsv, " 007 \t2.5\tabc\t3000000000\n");
		assertEquals("", XlsxUtils.convertTsvToXlsx(params(tsv, xlsx)));
		try (XSSFWorkbook workbook = new XSSFWorkbook(xlsx.toFile())) {
			XSSFRow row = workbook.getSheetAt(0).getRow(0);
			assertEquals(CellType.NUMERIC, row.getCell(0).getCellType());
			assertEquals(7.0, row.getCell(0).getNumericCellValue());
			assertEquals("2.5", row.getCell(1).getStringCellValue());
			assertEquals("abc", row.getCell(2).getStringCellValue());
			assertEquals(CellType.STRING, row.getCell(3).getCellType());
		}
	}

	@Test
	void numbersAreExportedWholeOrDecimal() throws Exception {
		Path xlsx = tmp.resolve("in.xlsx");
		Path tsv = tmp.resolve("out.tsv");
		try (XSSFWorkbook workbook = new XSSFWorkbook(); java.io.OutputStream out = Files.newOutputStream(xlsx)) {
			XSSFRow row = workbook.createSheet().createRow(0);
			// 3000000000.0 is whole but larger than an int, yet the export still writes it with no
			// decimal part, and every exported value comes out in quotes.
			row.createCell(0).setCellValue(3000000000.0);
			row.createCell(1).setCellValue(2.5);
			workbook.write(out);
		}
		assertEquals("", XlsxUtils.convertXlsxToTsv(params(xlsx, tsv)));
		assertEquals("\"3000000000\"\t\"2.5\"\n", Files.readString(tsv));
	}

	@Test
	void aMissingSourceGivesTheErrorMessage() {
		Path missing = tmp.resolve("missing");
		// Neither converter throws on a missing file; each returns a message, and the test only
		// requires the missing name to appear in it.
		assertTrue(XlsxUtils.convertTsvToXlsx(params(missing, tmp.resolve("a.xlsx"))).contains("missing"));
		assertTrue(XlsxUtils.convertXlsxToTsv(params(missing, tmp.resolve("a.tsv"))).contains("missing"));
	}
}
