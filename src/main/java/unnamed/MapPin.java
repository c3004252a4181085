/*
 * Keeps a pin's screen offset inside a margin box and turns it into map coordinates by linear
 * scaling from the source Rect. The initializer places the pin at (120, 150), with bounds 16 to
 * 224 on x and 76 to 224 on y.
 */
package unnamed;

public final class MapPin {
    private final Rect source;
    public int offsetX;
    public int offsetY;
    private final int defaultX;
    private final int defaultY;
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;
    private int margin;

    {
        this.offsetY = this.defaultY = 150;
        this.offsetX = this.defaultX = 120;
        this.margin = 16;
        int limit = 240 - this.margin;
        this.minX = this.margin;
        this.maxX = limit;
        this.minY = 60 + this.margin;
        this.maxY = limit;
    }

    public MapPin(Rect source) {
        this.source = source;
    }

    /**
     * Each axis is checked on its own, so one can move while the other is refused. The result is
     * false if any requested axis was refused. A positive dy moves the pin up because it is
     * subtracted from offsetY.
     */
    public final boolean moveBy(int dx, int dy) {
        boolean moved = true;
        if (dx != 0) {
            int newX = this.offsetX + dx;
            if (newX <= this.maxX && newX >= this.minX) {
                this.offsetX += dx;
            } else {
                moved = false;
            }
        }

        if (dy != 0) {
            int newY = this.offsetY - dy;
            if (newY <= this.maxY && newY >= this.minY) {
                this.offsetY -= dy;
            } else {
                moved = false;
            }
        }

        return moved;
    }

    public final int getLatitude() {
        // Units per pixel are the gap between x1 and the rect's centre divided by 150, truncated.
        // With x1 3000 and centre 1500 the step is 10, so offsetY 150 gives 1500.
        int step = (this.source.x1 - this.source.centerX()) / this.defaultY;
        return this.source.x1 - this.offsetY * step;
    }

    public final int getLongitude() {
        int step = (this.source.y1 - this.source.centerY()) / this.defaultX;
        return this.source.y2 + this.offsetX * step;
    }

    public final void reset() {
        this.offsetX = this.defaultX;
        this.offsetY = this.defaultY;
    }
}
