package com.solsadex.barcode;

import com.solsadex.basic.logger.Logger;
import com.solsadex.basic.logger.LoggerIF;
import com.solsadex.basic.misc.StringUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import javax.print.PrintService;
import javax.print.attribute.Attribute;

/**
 * This class is used to print barcode
 * <p>
 */
public class BarcodePrint
{

    private static final LoggerIF LOGGER = Logger.getLogger(BarcodePrint.class);

    /**
     * Default Image observer
     */
    public static final ImageObserver defaultImgObserver = (img1, infoflags, x, y, width, height) -> (infoflags & ImageObserver.ALLBITS) == 0;
    /**
     * Default format
     */
    public static final String DEFAULT_FORMAT = BarcodeFormat.CODE_128.toString();
    /**
     * Code39 format
     */
    public static final String CODE39_FORMAT = "code39";
    /**
     * Eight figures format
     */
    public static final String EIGHT_FIGURE_FMT = "%08d";
    /**
     * Resolution key
     */
    public static final String BARCODE_RESOLUTION_PROP = "barcode_resolution";
    /**
     * Font key
     */
    public static final String FONT_NAME_PROP = "font_name";
    /**
     * X start position
     */
    public static final String X_START_PROP = "x_start";
    /**
     * Y start position
     */
    public static final String Y_START_PROP = "y_start";
    /**
     * Text on barcode is reverted
     */
    public static final String REVERTED_PROP = "reverted";
    /**
     * Number of pixels to displace the bar code (decal) on y axis
     */
    public static final String DECAL_Y_IMAGE_PROP = "decal_y_image";
    /**
     * Number of pixels to displace the text on barcode (decal) on x axis
     */
    public static final String DECAL_X_TEXT_PROP = "decal_x_text";
    /**
     * Font size
     */
    public static final String FONT_SIZE_PROP = "font_size";
    /**
     * Font style
     */
    public static final String FONT_STYLE_PROP = "font_style";
    /**
     * Printer resolution
     */
    public static final String PRINTER_RESOLUTION_PROP = "printer_resolution";

    /**
     * Default value for X start position
     */
    private static final int X_START_DEFAULT_VALUE = 0;
    /**
     * Default value for Y start position
     */
    private static final int Y_START_DEFAULT_VALUE = 0;
    /**
     * Default value for font size
     */
    private static final int FONT_SIZE_DEFAULT_VALUE = 80;
    /**
     * Default value for font name
     */
    private static final String FONT_NAME_DEFAULT_VALUE = "Courier New";
    /**
     * Default value for font style
     */
    private static final int FONT_STYLE_DEFAULT_VALUE = Font.PLAIN;

    /**
     * Reverted boolean
     */
    private static final boolean REVERTED_DEFAULT_VALUE = true;
    /**
     * Printer resolution
     */
    private static final int PRINTER_RESOLUTION_DEFAULT_VALUE = 700;

    /**
     * PRINTER_PROP
     */
    private static final String PRINTER_PROP = "Printer";

    /**
     * Prop file name
     */
    private static final String PROP_FILE_NAME = "STR-BarcodePrint.ini";

    /**
     * Package-private constructor, this class only has static methods
     */
    BarcodePrint()
    {
    }

    /**
     * Returns the image of the barcode for the desired Id
     * 
     * @param id the id to encode
     *
     * @return the image of the barcode
     *
     * @throws IOException if Barcode could not be generated
     * @throws WriterException if Barcode could not be generated
     */
    public static BufferedImage getImage(long id) throws IOException, WriterException
    {
        // The id is padded to 8 digits and encoded as CODE_128 at resolution 1000. For example, 42
        // becomes "00000042" in a 1182 by 735 pixel image.
        return BarcodeImage.getImage(idToString(id), DEFAULT_FORMAT, BarcodeProperties.BARCODE_RESOLUTION_DEFAULT_VALUE);
    }

    /**
     * Get PropFileName
     *
     * @return the property file name
     */
    public static String getPropFileName()
    {
        // The settings file lives in the user's home directory.
        Path userPropfile = Paths.get(System.getProperty("user.home"), PROP_FILE_NAME);

        try {
            return userPropfile.toFile().toString();
        } catch (SecurityException se) {
            LOGGER.warn(String.format("user property file %s not found, assume %s", userPropfile.toString(), PROP_FILE_NAME), se);
            // Falls back to the bare file name, which resolves against the working directory.
            return PROP_FILE_NAME;
        }
    }

    /**
     * set page format with minimum margin
     *
     * @param printerJob printerJob
     *
     * @return pageFormat
     */
    private static PageFormat minimumMargingPageFormat(PrinterJob printerJob)
    {
        PageFormat pageFormat = printerJob.defaultPage();
        Paper paper = pageFormat.getPaper();
        // Requests a zero margin over the whole sheet.
        paper.setImageableArea(0, 0, pageFormat.getWidth(), pageFormat.getHeight());
        pageFormat.setPaper(paper);

        // validatePage may shrink the imageable area to what the printer can actually reach.
        return printerJob.validatePage(pageFormat);
    }

    /**
     * metod to read string value in map
     *
     * @param parameters map to find the value
     * @param tag tag value
     * @param defaultValue default value
     *
     * @return string value
     */
    private static String getString(Map<String, Object> parameters, String tag, String defaultValue)
    {
        if (parameters == null) {
            return defaultValue;
        }

        // Values must be Strings; any other type throws ClassCastException.
        String value = (String) parameters.get(tag);

        if (value == null) {
            return defaultValue;
        }

        return value;
    }

    /**
     * metod to read int value in map
     *
     * @param parameters map to find the value
     * @param tag tag value
     * @param defaultValue default value
     *
     * @return int value
     */
    private static int getInt(Map<String, Object> parameters, String tag, int defaultValue)
    {
        if (parameters == null) {
            return defaultValue;
        }

        String value = (String) parameters.get(tag);

        if (value != null) {
            try {
                // Unparseable text such as "12px" silently yields the default.
                return (Integer.parseInt(value));
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        return defaultValue;
    }

    /**
     * set font style
     *
     * @param parameters parameters
     * @param tag tag
     * @param defaultValue default value
     *
     * @return font style
     */
    private static int getFontStyle(Map<String, Object> parameters, String tag, int defaultValue)
    {
        if (parameters == null) {
            return defaultValue;
        }

        String value = (String) parameters.get(tag);

        // Matching ignores case. A missing or unknown value yields the default, and the combined
        // style is recognised only as "BOLD+ITALIC" or "ITALIC+BOLD", without spaces.
        if ("PLAIN".equalsIgnoreCase(value)) {
            return Font.PLAIN;
        }
        if ("BOLD".equalsIgnoreCase(value)) {
            return Font.BOLD;
        }
        if ("ITALIC".equalsIgnoreCase(value)) {
            return Font.ITALIC;
        }
        if ("BOLD+ITALIC".equalsIgnoreCase(value) || "ITALIC+BOLD".equalsIgnoreCase(value)) {
            return Font.BOLD | Font.ITALIC;
        }

        return defaultValue;
    }

    /**
     * logString
     * @param printerJob prjob
     * @return string
     */
    private static String toLogString(PrinterJob printerJob)
    {
        PrintService printService = printerJob.getPrintService();
        Attribute[] attributes = printService.getAttributes().toArray();

        StringBuilder sb = new StringBuilder();
        sb.append("PrintService").append(printService.toString());
        sb.append(", name=").append(printService.getName());
        sb.append(", attrs=(").append(printService.getName());

        for (Attribute att : attributes) {
            sb.append(" ").append(att.getName()).append(":").append(att);
        }

        sb.append(")");

        return sb.toString();
    }

    /**
     * metod to read boolean value in map
     *
     * @param parameters map
     * @param tag tag value
     * @param defaultValue default value
     *
     * @return boolean value
     */
    private static boolean getBoolean(Map<String, Object> parameters, String tag, boolean defaultValue)
    {
        if (parameters == null) {
            return defaultValue;
        }

        String value = (String) parameters.get(tag);

        if (value != null) {
            try {
                // A NumberFormatException from the conversion falls back to the default.
                return StringUtil.getBoolean(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        return defaultValue;
    }

    /**
     * read properties from file
     * @param fileName fileName
     * @return properties
     */
    private static Properties readProperties(String fileName)
    {
        Properties prop = new Properties();

        // The stream is closed by try-with-resources even when load fails.
        try (InputStream is = new BufferedInputStream(new FileInputStream(fileName))) {
            prop.load(is);
        } catch (IOException ignore) {
            // a missing or unreadable file yields empty properties
        }

        return prop;
    }

    /**
     * Save properties
     *
     * @param fileName the filename in which to save the properties
     * @param prop prop to save
     * @param description description
     *
     * @return boolean if no exception occurred         
     */
    private static boolean saveProperties(String fileName, Properties prop, String description)
    {
        // FileOutputStream replaces the whole file, so prop must already hold every key to keep.
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(fileName))) {
            LOGGER.info(String.format("Saving properties in %s", fileName));
            prop.store(os, description);

            return true;
        } catch (IOException e) {
            // A failed save is logged at info level and reported only through the false return.
            LOGGER.info(String.format("Error occurred while saving properties in %s", fileName), e);
        }
        return false;
    }

    /**
     * Update properties with selected printService
     * @param printerJob the selected printer
     * @param propFileName the properties file
     * @return true if the properties file was saved
     */
    private static boolean setPrintService(PrinterJob printerJob, String propFileName)
    {
        // Existing keys are read first so that rewriting the file keeps them alongside the printer
        // name.
        Properties prop = readProperties(propFileName);
        PrintService printService = printerJob.getPrintService();
        prop.setProperty(PRINTER_PROP, printService.getName());
        return saveProperties(propFileName, prop, "BarCode parameters");
    }

    /**
     * get the printer service named in the properties, if not found, return the print service of the default printer job
     * 
     * @param propFileName properties file name
     *
     * @return printer service
     */
    public static PrintService getPrintService(String propFileName)
    {
        Properties prop = readProperties(propFileName);
        String printer = prop.getProperty(PRINTER_PROP);

        // Names are compared exactly and case-sensitively. When the key is absent, printer is null
        // and no service matches.
        PrintService[] printServices = PrinterJob.lookupPrintServices();

        for (PrintService printService : printServices) {
            if (printService.getName().equals(printer)) {
                return printService;
            }
        }

        // Without a match, the service of a fresh default printer job is returned.
        return PrinterJob.getPrinterJob().getPrintService();
    }

    /**
     * Method to set main printer and save the printer in the properties file
     *
     * @param propFileName properties file name
     *
     * @return boolean system boolean is true, PrinterProperty is updated
     *
     * @throws PrinterException PrinterException if the job cannot be started or resumed
     */
    public static boolean setPrinter(String propFileName) throws PrinterException
    {
        PrinterJob printerJob = PrinterJob.getPrinterJob();

        PrintService ps = BarcodePrint.getPrintService(propFileName);

        if (!Objects.isNull(ps)) {
            printerJob.setPrintService(ps);

            // The choice is persisted only when the user confirms the dialog; cancelling leaves
            // the file untouched.
            if (printerJob.printDialog()) {
                return BarcodePrint.setPrintService(printerJob, propFileName);
            }
        }
        return false;
    }

    /**
     * Method to set the print service of a printer job
     *
     * @param printer the print service
     *
     * @throws PrinterException PrinterException if the print service cannot be set
     */
    public static void setPrinter(PrintService printer) throws PrinterException
    {
        PrinterJob printerJob = PrinterJob.getPrinterJob();
        printerJob.setPrintService(printer);
        // The choice is saved in the settings file, where later print jobs find their printer.
        BarcodePrint.setPrintService(printerJob, getPropFileName());
    }

    /**
     * Returns the string of the id fixed a size of 8 characters
     * 
     * @param id the id
     *
     * @return the id formated on 8 characters
     */
    public static String idToString(long id)
    {
        // Zero-padded to width 8, for example 42 gives "00000042" and -5 gives "-0000005". Longer
        // ids are not cut, so 123456789 stays 9 digits.
        return idToString(EIGHT_FIGURE_FMT, id);
    }

    /**
     * Returns the string of the id formatted with the given format
     * 
     * @param format the decimal format
     * @param id the id
     *
     * @return the formatted id
     */
    public static String idToString(String format, long id)
    {
        return String.format(format, id);
    }

    /**
     * Print barcode to select paper holder
     * 
     * @param barcodeProp the barcode properties
     * @param barcodeInfos the barcode infos
     * @param parameters parameters
     * @param printer printer
     *
     * @throws PrinterException PrinterException if the job cannot be started or resumed
     * @throws IOException if Barcode could not be generated
     * @throws WriterException if Barcode could not be generated
     */
    public static void print(BarcodeProperties barcodeProp, BarcodeInfos barcodeInfos, Map<String, Object> parameters, Printer printer) throws PrinterException, IOException, WriterException
    {
        // Start position and orientation come from parameters, defaulting to (0,0) and reverted
        // true.
        printBarcode(barcodeProp, 
                     getInt(parameters, X_START_PROP, X_START_DEFAULT_VALUE), 
                     getInt(parameters, Y_START_PROP, Y_START_DEFAULT_VALUE), 
                     barcodeInfos, 
                     parameters, 
                     getBoolean(parameters, REVERTED_PROP, REVERTED_DEFAULT_VALUE), 
                     printer);
    }

    /**
     * Print barcode to select paper holder
     * 
     * @param barcodeProp the barcode properties
     * @param xStart the X start position
     * @param yStart the Y start position
     * @param barcodeInfos the barcode infos
     * @param parameters parameters
     * @param reverted tells if the barcode needs to be reverted
     * @param printer the printer
     *
     * @throws IOException if Barcode could not be generated
     * @throws WriterException if Barcode could not be generated
     * @throws PrinterException PrinterException if the job cannot be started or resumed
     */
    private static void printBarcode(BarcodeProperties barcodeProp, int xStart, int yStart, BarcodeInfos barcodeInfos, Map<String, Object> parameters, boolean reverted, Printer printer) throws IOException, WriterException, PrinterException
    {
        String code = barcodeProp.getCode();
        String format = barcodeProp.getBarcodeFormat();
        int resolution = barcodeProp.getBarcodeResolution();
        int fontSize = barcodeProp.getBarcodeTextFontSize();
        int decalXText = barcodeInfos.getPositionX();
        int decalYImg = barcodeInfos.getPositionY();
        String[] infos = barcodeInfos.getInfos();
        ImageObserver imageObserver = barcodeProp.getImageObserver();
        // The image is built before the printer job is set up, so an encoding failure throws
        // before anything is sent.
        BufferedImage bufferedImg = BarcodeImage.getImage(code, format, resolution, fontSize);

        PrinterJob printerJob = PrinterJob.getPrinterJob();

        printerJob.setPrintService(printer.getPrinter());
        printerJob.setJobName("ImpBarCode");
        printerJob.setCopies(1);
        LOGGER.info(String.format("print: format=%s, code=[%s], resolution=%d, printerName=%s", format, code, resolution, printer.getName()));
        LOGGER.info(String.format("print: Start=(%d,%d), decalText=(%d), reverted=%b", xStart, yStart, decalXText, reverted));
        LOGGER.info("print" + toLogString(printerJob));

        // Cancelling the dialog returns without printing and without an error.
        if (printer.withDialog()) {
            if (!printerJob.printDialog()) {
                return;
            }
        }

        // The whole label is printed on a single page; any later page index ends the job.
        printerJob.setPrintable((graphics, pageFormat, pagenum) -> {
            if (pagenum > 0) {
                return Printable.NO_SUCH_PAGE;
            }

            Graphics2D g2d = (Graphics2D) graphics;
            // Moves the origin to the corner of the imageable area.
            g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

            // Rotating by PI about the origin and then translating by the negative size keeps the
            // content inside the imageable area, upside down. Rotation must come first because the
            // translation is applied in the rotated space.
            if (reverted) {
                g2d.rotate(Math.PI);
                g2d.translate(-pageFormat.getImageableWidth(), -pageFormat.getImageableHeight());
            }

            // 1 point (pt) = 1/72 of a inch
            double printFactor = 72.0 / getInt(parameters, PRINTER_RESOLUTION_PROP, PRINTER_RESOLUTION_DEFAULT_VALUE);
            // All following coordinates are in printer pixels: with the default 700, the factor is
            // 72/700 ≈ 0.103, so a 1182 pixel wide image prints about 1.69 inches wide.
            g2d.scale(printFactor, printFactor);

            int x = xStart;
            int y = yStart;

            g2d.drawImage(bufferedImg, x, y, imageObserver);

            // The first text baseline lies decalYImg below the bottom of the image, and the text
            // shifts right by decalXText; the defaults are 120 and 20.
            y += bufferedImg.getHeight() + decalYImg;
            x += decalXText;

            // This size is independent of the caption inside the image and is in scaled units, so
            // 80 at 700 gives about 8.2 points.
            int finalFontSize = getInt(parameters, FONT_SIZE_PROP, FONT_SIZE_DEFAULT_VALUE);
            g2d.setFont(new Font(getString(parameters, FONT_NAME_PROP, FONT_NAME_DEFAULT_VALUE), getFontStyle(parameters, FONT_STYLE_PROP, FONT_STYLE_DEFAULT_VALUE), finalFontSize));

            // Null infos prints no text lines; each line moves down by the font size, with no
            // extra leading.
            for (int i = 0; i < (infos != null ? infos.length : 0); i++) {
                g2d.drawString(infos[i], x, y);
                y += finalFontSize;
            }

            return Printable.PAGE_EXISTS;
        }, minimumMargingPageFormat(printerJob));

        printerJob.print();
    }

    /**
     * print qrCode
     *
     * @param qrcodeProp qrcode properties
     * @param parameters parameters
     * @param printer printer
     *
     * @throws PrinterException PrinterException if the job cannot be started or resumed
     * @throws WriterException WriterException
     */
    public static void printQrCode(QRCodeProperties qrcodeProp, Map<String, Object> parameters, Printer printer) throws PrinterException, WriterException
    {
        printQrCode(qrcodeProp, 
                    getInt(parameters, X_START_PROP, X_START_DEFAULT_VALUE), 
                    getInt(parameters, Y_START_PROP, Y_START_DEFAULT_VALUE), 
                    getBoolean(parameters, REVERTED_PROP, REVERTED_DEFAULT_VALUE), 
                    printer);
    }

    /**
     * print qrcode
     *
     * @param qrCodeProp qrcode property
     * @param xStart xStart position
     * @param yStart yStart position
     * @param reverted boolean
     * @param printer printer
     *
     * @throws PrinterException PrinterException
     * @throws WriterException WriterException
     */
    private static void printQrCode(QRCodeProperties qrCodeProp, int xStart, int yStart, boolean reverted, Printer printer) throws PrinterException, WriterException
    {
        int size = qrCodeProp.getSize();
        ImageObserver imageObserver = qrCodeProp.getImageObserver();
        // The QR image is built before the job, so a WriterException stops printing before
        // anything is sent.
        BufferedImage bufferedImg = BarcodeImage.getQRCodeImage(qrCodeProp.getInformation(), size);

        PrinterJob printerJob = PrinterJob.getPrinterJob();

        printerJob.setPrintService(printer.getPrinter());
        printerJob.setJobName("ImpBarCode");
        printerJob.setCopies(1);
        LOGGER.info(String.format("print: size=%d, printerName=%s", size, printer.getName()));
        LOGGER.info(String.format("print: code=[%s]", qrCodeProp.getInformation()));
        LOGGER.info(String.format("print: Start=(%d,%d), reverted=%b", xStart, yStart, reverted));

        if (printer.withDialog()) {
            if (!printerJob.printDialog()) {
                return;
            }
        }

        // Logged after the dialog, so it shows the service the user finally chose.
        LOGGER.info("print" + toLogString(printerJob));

        printerJob.setPrintable((graphics, pageFormat, pagenum) -> {
            if (pagenum > 0) {
                return Printable.NO_SUCH_PAGE;
            }

            Graphics2D g2d = (Graphics2D) graphics;
            g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

            if (reverted) {
                g2d.rotate(Math.PI);
                g2d.translate(-pageFormat.getImageableWidth(), -pageFormat.getImageableHeight());
            }

            // No scaling is applied here, so one QR pixel is one point: the default size 200
            // prints about 2.78 inches square.
            g2d.drawImage(bufferedImg, xStart, yStart, imageObserver);

            return Printable.PAGE_EXISTS;
        }, minimumMargingPageFormat(printerJob));

        printerJob.print();
    }

}
