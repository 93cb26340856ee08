package com.solsadex.barcode;

import java.awt.image.ImageObserver;

//-----------------------------------------------
//Barcode properties
public class BarcodeProperties
{

    /**
     * Default resolution
     */
    public static final int BARCODE_RESOLUTION_DEFAULT_VALUE = 1000;

    private final String code;                  // code number
    /**
     * Passed to BarcodeFormat.valueOf, so it must be an enum constant name such as "CODE_128".
     */
    private final String barcodeFormat;         // barcode format : code39, pdf, ...
    private final ImageObserver imageObserver;  // image observer
    /**
     * Scales the image: resolution 1000 gives 1182 by 735 pixels.
     */
    private final int barcodeResolution;        // resolution of barcode image
    /**
     * The size of the caption drawn inside the image; it also sets how far the bars are raised
     * above it.
     */
    private final int barcodeTextFontSize;

    /**
     * @param barcodeCode the code
     * @param format the format
     * @param observer the image observer
     */
    public BarcodeProperties(String barcodeCode, String format, ImageObserver observer)
    {
        this.code = barcodeCode;
        this.barcodeFormat = format;
        this.imageObserver = observer;
        // Resolution 1000 and font size 120 match the defaults used by
        // BarcodeImage.getImage(String, String, int).
        this.barcodeResolution = BARCODE_RESOLUTION_DEFAULT_VALUE;
        this.barcodeTextFontSize = BarcodeImage.DEFAULT_FONT_SIZE;
    }

    /**
     * barcode constructor
     * 
     * @param barcodeCode code
     * @param format format
     * @param observer observer
     * @param resolution resolution
     * @param fontSize text font size
     */
    public BarcodeProperties(String barcodeCode, String format, ImageObserver observer, int resolution, int fontSize)
    {
        this.code = barcodeCode;
        this.barcodeFormat = format;
        this.imageObserver = observer;
        this.barcodeResolution = resolution;
        this.barcodeTextFontSize = fontSize;
    }

    public String getBarcodeFormat()
    {
        return this.barcodeFormat;
    }

    public int getBarcodeResolution()
    {
        return this.barcodeResolution;
    }

    public int getBarcodeTextFontSize()
    {
        return this.barcodeTextFontSize;
    }

    public String getCode()
    {
        return this.code;
    }

    public ImageObserver getImageObserver()
    {
        return this.imageObserver;
    }

}
