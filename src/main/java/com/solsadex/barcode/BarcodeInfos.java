package com.solsadex.barcode;

// -----------------------------------------------
// Barcode infos
public class BarcodeInfos
{

    /**
     * Defaults used by the one-argument constructor; the printer adds X to the text x position and
     * Y below the barcode image.
     */
    private static final int POS_X_TEXT_DEFAULT_VALUE = 20;    // default X decal value
    private static final int POS_Y_TEXT_DEFAULT_VALUE = 120;   // default Y decal value

    /**
     * The array is stored as passed and returned by getInfos without a copy.
     */
    private final String[] infos;
    private final int infosTextPositionX;
    private final int infosTextPositionY;

    /**
     * @param text infos text
     */
    public BarcodeInfos(String[] text)
    {
        this.infos = text;
        this.infosTextPositionX = POS_X_TEXT_DEFAULT_VALUE;
        this.infosTextPositionY = POS_Y_TEXT_DEFAULT_VALUE;
    }

    /**
     * @param text infos text
     * @param textPosX infos text x position
     * @param textPosY infos text y position
     */
    public BarcodeInfos(String[] text, int textPosX, int textPosY)
    {
        this.infos = text;
        this.infosTextPositionX = textPosX;
        this.infosTextPositionY = textPosY;
    }

    public int getPositionX()
    {
        return this.infosTextPositionX;
    }

    public int getPositionY()
    {
        return this.infosTextPositionY;
    }

    public String[] getInfos()
    {
        return this.infos;
    }

}
