/*
 * Converts between tab-separated text files and Excel XLSX workbooks, in both directions, with
 * Apache POI for the workbook and opencsv for the tab-separated side. Each direction has a
 * Path-based method that throws, and a String overload that reads SRC_FILE_PATH and DST_FILE_PATH
 * from an XML parameter string and calls it. That overload returns an empty string on success, or
 * the exception message after logging a warning. Reading a workbook goes through
 * safeGetCellContent, which turns each cell into text.
 */
package com.solsadex.ihm;

import com.solsadex.basic.logger.Logger;
import com.solsadex.basic.logger.LoggerIF;
import com.solsadex.util.ParamUtil;
import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.CSVWriter;
import com.opencsv.exceptions.CsvValidationException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class XlsxUtils {
	private static final LoggerIF LOGGER=Logger.getLogger(XlsxUtils.class);

	/**
	 * Reports failures as a returned message instead of an exception, so callers check for an
	 * empty string.
	 */
	public static String convertTsvToXlsx(String xmlParams) {
		String sourcePath=ParamUtil.getStringParam("SRC_FILE_PATH", xmlParams, null);
		String destPath=ParamUtil.getStringParam("DST_FILE_PATH", xmlParams, null);
		try {
			convertTsvToXlsx(Paths.get(sourcePath), Paths.get(destPath));
		} catch (IOException | CsvValidationException ex) {
			LOGGER.warn("convertTsv2Xlsx failed - "+sourcePath+" / "+destPath, ex);
			return ex.getMessage();
		}
		return "";
	}

	/**
	 * Writes every TSV line as one row of a sheet named "_". Cells that parse as an int become
	 * numbers and all others become trimmed text, so "007" is stored as 7, and "4.5" or a value
	 * outside the int range stays text.
	 */
	public static void convertTsvToXlsx(Path sourcePath, Path destPath) throws IOException, CsvValidationException {
		final CSVParser parser=new CSVParserBuilder().withSeparator('\t').build();
		// The streaming workbook flushes older rows to disk as it goes, so large files do not need
		// the whole sheet in memory.
		try (SXSSFWorkbook workbook=new SXSSFWorkbook()) {
			try (Reader reader=Files.newBufferedReader(sourcePath)) {
				SXSSFSheet sheet=workbook.createSheet("_");
				int rowIndex=0;
				int lastCol=0;
				CSVReader csvReader = new CSVReaderBuilder(reader).withCSVParser(parser).build();
				// Must come before any row is created: a streaming sheet can only auto-size
				// columns whose widths it tracked while the rows were still in memory.
				sheet.trackAllColumnsForAutoSizing();
				String[] csvLine;
				while ((csvLine=csvReader.readNext())!=null) {
					SXSSFRow row=sheet.createRow(rowIndex++);
					for(int col=0;col<csvLine.length;col++) {
						Cell cell=row.createCell(col);
						// Width is in 1/256ths of a character, so 256*40 is 40 characters;
						// autoSizeColumn below replaces it later.
						sheet.setColumnWidth(col, 256*40);
						// Keeps the highest column index seen on any row, so the auto-size loop
						// also covers the widest row, not only the last one.
						if (col>lastCol)
							lastCol=col;
						String rawtext=csvLine[col].trim();
						try {
							int val=Integer.parseInt(rawtext);
							cell.setCellType(CellType.NUMERIC);
							cell.setCellValue(val);
						} catch (NumberFormatException ex) {
							cell.setCellValue(rawtext);
						}
					}
				}
				for(int col=0;col<=lastCol;col++) {
					sheet.autoSizeColumn(col);
				}
				// Writing happens inside the reader's try block, so the workbook is saved before
				// the source reader and the workbook are closed.
				try (OutputStream os=Files.newOutputStream(destPath)) {
					workbook.write(os);
				}
			}
		}
	}

	/**
	 * Never returns null: a missing cell gives "". Text is trimmed, and a whole number loses its
	 * decimal part, so 3.0 gives "3" while 2.5 gives "2.5". Any other type, such as blank, boolean
	 * or formula, is logged and gives "".
	 */
	private static String safeGetCellContent(XSSFRow row, int columnIndex) {
		XSSFCell cell=row.getCell(columnIndex);
		if (cell==null) {
			return "";
		} 
		switch (cell.getCellType()) {
			case STRING: {
				return cell.getStringCellValue().trim();
			}
			case NUMERIC: {
				double value=cell.getNumericCellValue();
				if (value%1==0) {
					return String.valueOf(Math.round(value));
				} else {
					return String.valueOf(value);
				}
			}
			default: {
				LOGGER.warn("Unexpected cellType - ignored :"+cell.getCellType());
			}
		}
		return "";
	}

	/**
	 * Exports only the first sheet as UTF-8, tab-separated, with '"' as both quote and escape
	 * character and "\n" line endings.
	 */
	public static void convertXlsxToTsv(Path sourcePath, Path destPath) throws IOException, InvalidFormatException {
		try (XSSFWorkbook workbook=new XSSFWorkbook(sourcePath.toFile());) {
			try (Writer writer=new OutputStreamWriter(new FileOutputStream(destPath.toFile()), StandardCharsets.UTF_8); 
			     CSVWriter exportWriter=new CSVWriter(writer, '\t', '\"', '\"', "\n");) {
				XSSFSheet sheet=workbook.getSheetAt(0);
				String[] cellValues;
				for (int rowIndex=0; rowIndex <= sheet.getLastRowNum(); rowIndex++) {
					XSSFRow row = sheet.getRow(rowIndex);
					// A missing row still writes an empty line, so row positions in the output
					// match the sheet.
					if (row==null) {
						cellValues = new String[0]; 
						exportWriter.writeNext(cellValues);
					} else {
						short minColIx = row.getFirstCellNum();
						// getLastCellNum is one past the last cell index, so the array length
						// equals the number of columns up to and including the last cell.
						short maxColIx = row.getLastCellNum();
						// a row without cells reports -1
						cellValues = new String[Math.max(maxColIx, 0)]; 
						// For a row without cells both bounds are -1, so the array is empty and
						// the loop does not run.
						for(short colIx=minColIx; colIx<maxColIx; colIx++) {
							cellValues[colIx]=safeGetCellContent(row, colIx);
	                    }
						exportWriter.writeNext(cellValues);
					}
				}
			}
		}
	}

	/**
	 * Same contract as the TSV-to-XLSX overload: an empty string means success, otherwise the
	 * exception message.
	 */
	public static String convertXlsxToTsv(String xmlParams) {
		String sourcePath=ParamUtil.getStringParam("SRC_FILE_PATH", xmlParams, null);
		String destPath=ParamUtil.getStringParam("DST_FILE_PATH", xmlParams, null);
		try {
			convertXlsxToTsv(Paths.get(sourcePath), Paths.get(destPath));
		} catch (IOException | InvalidFormatException ex) {
			LOGGER.warn("convertXlsxToTsv failed - "+sourcePath+" / "+destPath, ex);
			return ex.getMessage();
		}
		return "";
	}

	private XlsxUtils() {		
	}


}
