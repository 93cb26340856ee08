/*
 * Static entry points that take an XML parameter string and look up the print service configured
 * in the barcode properties file. setPrinter stores the printer choice, and print renders a
 * barcode with its info lines. When no print service is found, both methods show a localized "no
 * printers" message instead. Both return the empty OK marker on every path that does not throw.
 * Parameters are read through ParamUtil: code, format with a default, and repeated info entries.
 */
package com.solsadex.ihm;

import com.solsadex.barcode.BarcodeImage;
import com.solsadex.barcode.BarcodeInfos;
import com.solsadex.barcode.BarcodePrint;
import com.solsadex.barcode.BarcodeProperties;
import com.solsadex.barcode.Printer;
import com.solsadex.util.ParamUtil;
import com.solsadex.util.standalone.BasicPluginManagement;
import com.google.zxing.WriterException;

import java.awt.print.PrinterException;
import java.io.IOException;

import javax.print.PrintService;
import javax.swing.JOptionPane;

public class BarCode {
	/**
	 * Empty string used as the success result.
	 */
	private static final String OK = "";

	public static String setPrinter( String xmlParams ) throws PrinterException {
		// The service is looked up first, so the printer setting is stored only when a service
		// exists.
		final PrintService printService = BarcodePrint.getPrintService( BarcodePrint.getPropFileName() );

		if( printService == null ) {
			JOptionPane.showMessageDialog( BasicPluginManagement.getInstance().getRootParent(), BasicPluginManagement.getInstance().getString( "dic_no_printers_found" ) );
		} else {
			BarcodePrint.setPrinter( BarcodePrint.getPropFileName() );
		}

		return OK;
	}

	public static String print( String xmlParams ) throws PrinterException, IOException, WriterException {
		// The barcode uses the default resolution and font size. code becomes null when the
		// parameter is absent, and format falls back to DEFAULT_FORMAT.
		BarcodeProperties barcodeProp = new BarcodeProperties( getCode( xmlParams ), getFormat( xmlParams ), BasicPluginManagement.getInstance().getRootParent(), BarcodeProperties.BARCODE_RESOLUTION_DEFAULT_VALUE, BarcodeImage.DEFAULT_FONT_SIZE );

		BarcodeInfos infos = new BarcodeInfos( getInfos( xmlParams ) );

		final PrintService printService = BarcodePrint.getPrintService( BarcodePrint.getPropFileName() );

		if( printService == null ) {
			JOptionPane.showMessageDialog( BasicPluginManagement.getInstance().getRootParent(), BasicPluginManagement.getInstance().getString( "dic_no_printers_found" ) );
		} else {
			final Printer printer = new Printer( printService );

			// The full parsed parameter set is passed along with the barcode and its info lines.
			BarcodePrint.print( barcodeProp, infos, ParamUtil.extractParameters( xmlParams, true ), printer );
		}

		return OK;
	}

	private static String getCode( String args ) {
		return ParamUtil.getStringParam( "code", args, null );
	}

	private static String getFormat( String args ) {
		return ParamUtil.getSimpleStringParam( "format", args, BarcodePrint.DEFAULT_FORMAT );
	}

	/**
	 * With no info entries and code "123", the info lines fall back to the single line {"123"}.
	 */
	private static String[] getInfos( String args ) {
		String[] infos = ParamUtil.getStringsParam( "info", args );

		if( infos == null || infos.length == 0 ) {
			return new String[] { getCode( args ) };
		}

		return infos;
	}

	/**
	 * Private so the class is used only through its static methods.
	 */
	private BarCode() {
	}

}
