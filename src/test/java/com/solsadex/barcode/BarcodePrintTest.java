/*
 * Checks barcodes and QR codes both as images and as prints. Images are decoded back with ZXing.
 * Prints are captured as PostScript in memory, so they never reach a printer. The tests also check
 * how the chosen printer is saved to and read from an ini file. Each test gets a fresh temporary
 * directory and output buffer.
 */
package com.solsadex.barcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.print.DocFlavor;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Barcodes as images and as prints, printed through the JDK's PostScript stream print service.
 */
class BarcodePrintTest {

	@TempDir
	Path tmp;

	private final ByteArrayOutputStream postScript = new ByteArrayOutputStream();

	/**
	 * Takes the first JDK stream service able to turn a Printable into PostScript; it writes into
	 * postScript, so each test can inspect what was printed.
	 */
	private Printer postScriptPrinter() {
		StreamPrintServiceFactory factory = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
				DocFlavor.SERVICE_FORMATTED.PRINTABLE, DocFlavor.BYTE_ARRAY.POSTSCRIPT.getMimeType())[0];
		StreamPrintService service = factory.getPrintService(postScript);
		return new Printer(service);
	}

	/**
	 * PostScript output carries text as hex strings, so an expected line is searched as <hex
	 * bytes>. ISO-8859-1 keeps one byte per character, so "AB" gives 4142.
	 */
	private static String hex(String text) {
		return java.util.HexFormat.of().formatHex(text.getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * MultiFormatReader detects the barcode format itself and throws if nothing reads.
	 */
	private static String decode(BufferedImage image) throws Exception {
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)))).getText();
	}

	@Test
	void barcodeIsPrintedWithItsInfoLines() throws Exception {
		// The code is given as eight digits; the map sets the print options reverted and
		// font_size.
		BarcodeProperties properties = new BarcodeProperties("00000042", BarcodePrint.DEFAULT_FORMAT, BarcodePrint.defaultImgObserver);
		BarcodeInfos infos = new BarcodeInfos(new String[] { "Line one", "Line two" });
		BarcodePrint.print(properties, infos, Map.of("reverted", "no", "font_size", "60"), postScriptPrinter());

		// PostScript writes each text in hexadecimal
		String output = postScript.toString(StandardCharsets.ISO_8859_1);
		assertTrue(output.startsWith("%!PS"));
		assertTrue(output.contains("<" + hex("Line one") + ">") && output.contains("<" + hex("Line two") + ">"), "info lines printed");
	}

	@Test
	void qrCodeIsPrinted() throws Exception {
		BarcodePrint.printQrCode(new QRCodeProperties("https://example.test/42", BarcodePrint.defaultImgObserver), null, postScriptPrinter());
		assertTrue(postScript.toString(StandardCharsets.ISO_8859_1).startsWith("%!PS"));
	}

	@Test
	void imagesReadBackToTheirCode() throws Exception {
		// getImage(42) must read back as 00000042, so the number is expected left-padded with
		// zeros to eight digits.
		assertEquals("00000042", decode(BarcodePrint.getImage(42)));
		assertEquals("ABC-12", decode(BarcodeImage.getImage("ABC-12", "CODE_39", 800)));
		assertEquals("https://example.test/42", decode(BarcodeImage.getQRCodeImage("https://example.test/42", 200)));
	}

	@Test
	void printerChosenByItsServiceIsSavedForLaterPrints() throws Exception {
		String home = System.getProperty("user.home");
		// user.home points at the temporary directory so the ini file lands there; it is restored
		// in finally even if the assertion fails.
		System.setProperty("user.home", tmp.toString());
		try {
			javax.print.PrintService service = postScriptPrinter().getPrinter();
			BarcodePrint.setPrinter(service);
			// The printer's name is expected on the third line of the saved file.
			assertEquals("Printer=" + service.getName(), Files.readAllLines(tmp.resolve("STR-BarcodePrint.ini")).get(2));
		} finally {
			System.setProperty("user.home", home);
		}
	}

	@Test
	void unknownPrinterGivesTheDefaultServiceAndNoChoiceIsSavedWithoutPrinters() throws Exception {
		Path ini = tmp.resolve("STR-BarcodePrint.ini");
		Files.writeString(ini, "Printer=No such printer\n");
		// An unknown name falls back to PrinterJob's default service, and each installed service
		// must then be found by its exact name.
		assertEquals(java.awt.print.PrinterJob.getPrinterJob().getPrintService(), BarcodePrint.getPrintService(ini.toString()));
		for (javax.print.PrintService printService : java.awt.print.PrinterJob.lookupPrintServices()) {
			Files.writeString(ini, "Printer=" + printService.getName() + "\n");
			assertEquals(printService, BarcodePrint.getPrintService(ini.toString()));
		}
		// Only on a machine with no default printer: setPrinter(String) returns false and leaves
		// the file as it was.
		if (PrintServiceLookup.lookupDefaultPrintService() == null) {
			assertFalse(BarcodePrint.setPrinter(ini.toString()));
			assertEquals("Printer=No such printer\n", Files.readString(ini));
		}
	}
}
