package unnamed;

import javax.microedition.lcdui.Image;

/** A map tile cell: its image with its placement data */
public final class TileCell {
    public short anchorX;
    public short anchorY;
    public short quadrant;
    public Image image;
    public int south;
    public int north;
    public int west;
    public int east;

    public int latIndex;
    public int lonIndex;
    public byte zoom;

    public TileCell(final int latIndex, final int lonIndex, final byte zoom) { 
        this.latIndex = latIndex;
        this.lonIndex = lonIndex;
        this.zoom = zoom;
    }

    /**
     * The tile indices default to 1. The placement fields and image keep their zero or null defaults.
     */
    public TileCell(final byte zoom) {
        this.zoom = zoom;
        this.latIndex = 1;
        this.lonIndex = 1;
    }
}
