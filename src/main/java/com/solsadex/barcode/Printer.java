/*
 * Bundles a print service with a display name and a flag for showing the print dialog. The
 * name-based constructor looks the service up by printer name and, if none matches, retries with a
 * fixed fallback name. The other two constructors take a service directly and read its name from
 * it. BarcodePrint's print methods use getPrinter to set the job's service, and withDialog to
 * decide whether to open the dialog.
 */
package com.solsadex.barcode;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.standard.PrinterName;

/**
 * Printer
 */
public class Printer
{

    private static final String DEFAULT_PRINTER_NAME = "Microsoft Print to PDF";

    private final String printerName;
    private final PrintService printService;
    private final boolean withDialog;

    /**
     * Printer constructor
     * @param name name
     * @param dialog with dialog if true
     */
    public Printer(String name, boolean dialog)
    {
        // The requested name is kept even when the fallback service is the one chosen, so getName
        // can differ from the service's own name.
        this.printerName = name;

        // create attribute set
        AttributeSet attributeSet = new HashAttributeSet();
        attributeSet.add(new PrinterName(this.printerName, null));

        // get print service
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, attributeSet);

        if (printServices.length == 0) {
            // An attribute set holds one value per category, so this PrinterName replaces the
            // first one and the retry searches only for the fallback name.
            attributeSet.add(new PrinterName(DEFAULT_PRINTER_NAME, null));
            printServices = PrintServiceLookup.lookupPrintServices(null, attributeSet);
        }

        this.printService = printServices[0];
        this.withDialog = dialog;
    }

    /**
     * Printer constructor
     *
     * @param printService printService
     * @param dialog with dialog if true
     */
    public Printer(PrintService printService, boolean dialog)
    {
        this.printService = printService;
        this.printerName = printService.getName();
        this.withDialog = dialog;
    }

    /**
     * Printer constructor
     *
     * @param printService printService
     */
    public Printer(PrintService printService)
    {
        this.printService = printService;
        this.printerName = printService.getName();
        // Without the flag, printing starts with no dialog.
        this.withDialog = false;
    }

    public String getName()
    {
        return this.printerName;
    }

    public PrintService getPrinter()
    {
        return this.printService;
    }

    public boolean withDialog()
    {
        return this.withDialog;
    }

}
