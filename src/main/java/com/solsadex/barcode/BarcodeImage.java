package com.solsadex.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

/**
 * This class is used to generate barcode image
 * <p>
 */
public class BarcodeImage
{

    /**
     * Default font size
     */
    public static final int DEFAULT_FONT_SIZE = 120;
    /**
     * Default width coeff
     */
    private static final double DEFAULT_COEFF_WIDTH = 1.1825;
    /**
     * Default height coeff
     */
    private static final double DEFAULT_COEFF_HEIGHT = 0.735;

    /**
     * Private constructor, this class only has static methods
     */
    private BarcodeImage()
    {
    }

    /**
     * get QRCode image
     * 
     * @param information information to display
     * @param size size of QRCode
     *
     * @return the buffered image
     *
     * @throws WriterException if QRCode could not be generated
     */
    public static BufferedImage getQRCodeImage(String information, int size) throws WriterException
    {
        // The matrix is requested square, size by size pixels, and converted to an image of the
        // same dimensions.
        BitMatrix matrix = new MultiFormatWriter().encode(information, BarcodeFormat.QR_CODE, size, size);
        return MatrixToImageWriter.toBufferedImage(matrix);
    }

    /**
     * Returns the image of the barcode
     * 
     * @param code the information to encode
     * @param format the used format
     * @param resolution the resolution
     *
     * @return the image of the barcode
     *
     * @throws IOException if Barcode could not be generated
     * @throws WriterException if Barcode could not be generated
     */
    public static BufferedImage getImage(String code, String format, int resolution) throws IOException, WriterException
    {
        // Uses DEFAULT_FONT_SIZE of 120 for the text printed under the bars.
        return getImage(code, format, resolution, DEFAULT_FONT_SIZE);
    }

    /**
     * Returns the image of the barcode
     * 
     * @param code the information to encode
     * @param format the used format
     * @param resolution the resolution
     * @param fontSize The initial font size
     *
     * @return the image of the barcode
     *
     * @throws IOException if Barcode could not be generated
     * @throws WriterException if Barcode could not be generated
     */
    public static BufferedImage getImage(String code, String format, int resolution, int fontSize) throws IOException, WriterException
    {
        // fontSize sets the height of the caption, and through textHeight also how far the bars
        // are shifted upwards.
        Font font = new Font("Arial", Font.PLAIN, fontSize);

        MultiFormatWriter writer = new MultiFormatWriter();

        // image width derived from the resolution
        int width = (int) (resolution * DEFAULT_COEFF_WIDTH);
        // image height derived from the resolution
        int height = (int) (resolution * DEFAULT_COEFF_HEIGHT);

        // BarcodeFormat use to store Barcode format
        BarcodeFormat barcodeFormat = BarcodeFormat.valueOf(format);

        Map<EncodeHintType, String> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, StandardCharsets.UTF_8.name());

        // encode code through writer, in UTF-8 where the format has a character set
        BitMatrix matrix = writer.encode(code, barcodeFormat, width, height, hints);

        // TYPE_BYTE_BINARY stores one bit per pixel, so everything drawn ends up pure black or
        // white. For resolution 1000 the image is 1182 by 735 pixels (1182.5 and 735.0 truncated).
        BufferedImage bufferedImg = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g2d = bufferedImg.createGraphics();
        g2d.setBackground(Color.white);
        g2d.fillRect(0, 0, width, height);
        g2d.setFont(font);
        FontMetrics fm = g2d.getFontMetrics();
        int textWidth = fm.stringWidth(code);
        int textHeight = fm.getHeight();

        g2d.fillRect(0, 0, width, height);
        g2d.setFont(font);
        g2d.setColor(Color.black);

        // The caption is drawn first; its baseline sits textHeight / 3 above the bottom edge.
        AffineTransform basicTransform = g2d.getTransform();
        // center the text horizontally, near the bottom of the image
        g2d.drawString(code, (width - textWidth) / 2, height - (textHeight / 3));
        g2d.setTransform(basicTransform);
        g2d.setColor(Color.black);

        // Only the first width by height cells of the matrix are read; anything beyond that is
        // cropped.
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                if (matrix.get(i, j)) {
                    // Each bar pixel is moved up by textHeight to leave room for the caption. Rows
                    // with j below textHeight land above the image and are clipped.
                    g2d.fillRect(i, j - textHeight, 1, 1);
                }
            }
        }

        return bufferedImg;
    }

}
