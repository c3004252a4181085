/*
 * Stand-in for the Nokia UI API com.nokia.mid.ui.DirectUtils: no registry serves this API, so only
 * the member the app calls is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image helpers of Nokia phones.
 */
public final class DirectUtils {

    private DirectUtils() {
    }

    /**
     * Decodes the image data (PNG, JPEG...) into a mutable image of the same size, which can be
     * drawn on through getGraphics().
     */
    public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
        Image decoded = Image.createImage(imageData, imageOffset, imageLength);
        Image image = Image.createImage(decoded.getWidth(), decoded.getHeight());
        image.getGraphics().drawImage(decoded, 0, 0, Graphics.TOP | Graphics.LEFT);
        return image;
    }
}
