package unnamed;

import javax.microedition.lcdui.Image;

/** A map tile cell: its image with its placement data */
public final class TileCell {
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

    public TileCell(final int width, final int height, final byte kind) { 
        this.width = width;
        this.height = height;
        this.kind = kind;
    }

    /**
     * Size defaults to 1 by 1. The placement fields and icon keep their zero or null defaults.
     */
    public TileCell(final byte kind) {
        this.kind = kind;
        this.width = 1;
        this.height = 1;
    }
}
