package unnamed;

import javax.microedition.lcdui.Image;

/** Image with its placement data */
public final class Marker {
    public short anchorX;
    public short anchorY;
    public short rotation;
    public Image icon;
    public int left;
    public int top;
    public int right;
    public int bottom;

    public int width;
    public int height;
    public byte kind;

    public Marker(final int width, final int height, final byte kind) { 
        this.width = width;
        this.height = height;
        this.kind = kind;
    }

    /**
     * Size defaults to 1 by 1. The placement fields and icon keep their zero or null defaults.
     */
    public Marker(final byte kind) {
        this.kind = kind;
        this.width = 1;
        this.height = 1;
    }
}
