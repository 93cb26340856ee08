package com.solsadex.barcode;

import java.awt.image.ImageObserver;

//-----------------------------------------------
//QRCode infos
public class QRCodeProperties
{

    /**
     * DEFAULT_SIZE
     */
    public static final int DEFAULT_SIZE = 200;

    /**
     * The only mutable field, so the same properties object can be reused for another code.
     */
    private String information;        // information to encode
    private final int size;            // size of qrcode
    private final ImageObserver imgObs; // image observer

    /**
     * QRCode constructor
     * @param information information
     * @param imgObs observer
     * @param size size
     */
    public QRCodeProperties(String information, ImageObserver imgObs, int size)
    {
        this.information = information;
        this.imgObs = imgObs;
        this.size = size;
    }

    /**
     * QRCode constructor
     * @param information information
     * @param imgObs image observer
     */
    public QRCodeProperties(String information, ImageObserver imgObs)
    {
        this.information = information;
        this.imgObs = imgObs;
        // The default is a 200 by 200 pixel image.
        this.size = DEFAULT_SIZE;
    }

    public String getInformation()
    {
        return this.information;
    }

    public int getSize()
    {
        return this.size;
    }

    /**
     * Takes effect only for images generated after the call; images already built keep the old
     * content.
     */
    public void setInformation(String information)
    {
        this.information = information;
    }

    public ImageObserver getImageObserver()
    {
        return this.imgObs;
    }
}
