package unnamed;

import java.util.Vector;

/**
 * The map layer shown by MapCanvas: keeps the raster tiles (TileCell) that cover the view at
 * the current zoom level in cells, places them on the map band and hands missing ones to its
 * TileLoader. Zoom 6 shows up to four world quadrant images instead of a grid.
 */
public final class NavigationState extends MapView {

    // Inclusive tile index ranges of the view: latitude (X) and longitude (Y).
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    /** Read by NavigationController; nothing sets it, so FIRE opens the cursor menu. */
    public boolean navigating;

    /** Route whose name MapCanvas shows while routeVisible is set; nothing sets either. */
    public RouteRecord route;
    public boolean routeVisible;

    public NavigationState(final MapPin pin, final Rect bounds) {
        super(pin, bounds, new Vector(10));
        this.loader = new TileLoader(this);
    }

    /**
     * Centres the view on (lat, lon). Crossing into another world quadrant at zoom 6 drops the
     * cells, as their images belong to the old quadrant.
     */
    public final void moveViewport(final int lat, final int lon) {
        if (MapProjection.advanceState(lat, lon) >= 0 && this.zoom == 6) {
            this.onHide();
        }
        this.updateScale(lat);
        // x1/x2 are the north/south edges and y1/y2 the east/west edges of the view.
        this.bounds.set(lat + this.halfLatSpan, lat - this.halfLatSpan,
                lon + this.halfLonSpan, lon - this.halfLonSpan, this.zoom);
        this.maxX = MapProjection.tileIndex(this.zoom, this.bounds.x1);
        this.minX = MapProjection.tileIndex(this.zoom, this.bounds.x2);
        this.maxY = MapProjection.tileIndex(this.zoom, this.bounds.y1);
        this.minY = MapProjection.tileIndex(this.zoom, this.bounds.y2);
    }

    /**
     * A tile image arrived (TileLoader thread). It goes to the matching cell: at zoom 6 by zoom
     * and quadrant, otherwise by its tile indices. Ignored while the map is hidden (hidden 1).
     */
    public final void showTile(final TileCell tile) {
        if (this.hidden == 1) {
            return;
        }
        synchronized (this.cells) {
            for (int size = this.cells.size(), i = 0; i < size; ++i) {
                final TileCell cell = (TileCell) this.cells.elementAt(i);
                if (tile.zoom == 6) {
                    if (cell.zoom == tile.zoom && cell.quadrant == tile.quadrant) {
                        cell.image = tile.image;
                        break;
                    }
                } else if (cell.latIndex == tile.latIndex && cell.lonIndex == tile.lonIndex) {
                    cell.image = tile.image;
                    this.placeCell(cell);
                    break;
                }
            }
        }
        canvas.repaint();
    }

    /**
     * Sets the canvas position of a cell's bottom-left corner (MapCanvas draws tiles with that
     * anchor); the map band starts 60 pixels down the canvas.
     */
    private void placeCell(final TileCell cell) {
        int lat = 0;
        int lon = 0;
        if (cell.zoom < 6) {
            lat = MapProjection.limits[this.zoom] * cell.latIndex;
            lon = MapProjection.limits[this.zoom] * cell.lonIndex;
        }
        cell.anchorX = screenXOf(lon, this.bounds.y2, this.zoom, MapProjection.tileWidthAt(this.bounds.centerX()));
        cell.anchorY = (short) (screenYOf(lat, this.bounds.x2, this.zoom, this.viewHeight) + 60);
    }

    /**
     * Rebuilds the cells for the current view; cells already in the TileLoader's memory cache are
     * placed at once, the others when their image arrives.
     */
    public final void layoutMarkers() {
        synchronized (this.cells) {
            this.cells.removeAllElements();
            if (this.zoom == 6) {
                this.addNeighbourCells();
            } else {
                for (int i = this.minX; i <= this.maxX; ++i) {
                    for (int j = this.minY; j <= this.maxY; ++j) {
                        final TileCell cell = new TileCell(i, j, this.zoom);
                        if (this.loader.addCell(cell)) {
                            this.placeCell(cell);
                        }
                        this.cells.addElement(cell);
                    }
                }
            }
        }
        this.refreshMarkers();
    }

    /**
     * Adds the cell for the centre's quadrant, then one cell per further corner quadrant, offset
     * by row entry 7 horizontally and entry 6 vertically. If the centre's quadrant matches no
     * corner, only the centre cell is added.
     */
    private void addNeighbourCells() {
        final short northWest = MapProjection.quadrant(this.bounds.x1, this.bounds.y2);
        final short northEast = MapProjection.quadrant(this.bounds.x1, this.bounds.y1);
        final short southWest = MapProjection.quadrant(this.bounds.x2, this.bounds.y2);
        final short southEast = MapProjection.quadrant(this.bounds.x2, this.bounds.y1);
        final short centre = MapProjection.quadrant(this.bounds.centerX(), this.bounds.centerY());
        final TileCell cell = new TileCell(this.zoom);
        this.placeCell(cell);
        cell.quadrant = centre;
        this.loader.addCell(cell);
        this.cells.addElement(cell);
        // Each branch handles the centre sharing one corner's quadrant. The inequality tests skip
        // quadrants equal to the centre's, and some also skip one equal to another corner.
        if (centre == northWest) {
            if (northEast != centre) {
                addCorner(northEast, (short) (cell.anchorX + MapProjection.getRow(northEast)[7]), cell.anchorY);
            }
            if (southWest != centre) {
                addCorner(southWest, cell.anchorX, (short) (cell.anchorY + MapProjection.getRow(southWest)[6]));
            }
            if (southEast != centre && southEast != southWest) {
                addCorner(southEast, (short) (cell.anchorX + MapProjection.getRow(southEast)[7]), (short) (cell.anchorY + MapProjection.getRow(southEast)[6]));
            }
        } else if (centre == northEast) {
            if (northWest != centre) {
                addCorner(northWest, (short) (cell.anchorX - MapProjection.getRow(northEast)[7]), cell.anchorY);
            }
            if (southWest != centre && southWest != northWest) {
                addCorner(southWest, (short) (cell.anchorX - MapProjection.getRow(northEast)[7]), (short) (cell.anchorY + MapProjection.getRow(southWest)[6]));
            }
            if (southEast != centre && southEast != southWest) {
                addCorner(southEast, cell.anchorX, (short) (cell.anchorY + MapProjection.getRow(southEast)[6]));
            }
        } else if (centre == southWest) {
            if (southEast != centre) {
                addCorner(southEast, (short) (cell.anchorX + MapProjection.getRow(southWest)[7]), cell.anchorY);
            }
            if (northWest != centre) {
                addCorner(northWest, cell.anchorX, (short) (cell.anchorY - MapProjection.getRow(southWest)[6]));
            }
            if (northEast != centre && northEast != northWest && northEast != southEast) {
                addCorner(northEast, (short) (cell.anchorX + MapProjection.getRow(southWest)[7]), (short) (cell.anchorY - MapProjection.getRow(southWest)[6]));
            }
        } else if (centre == southEast) {
            if (southWest != centre) {
                addCorner(southWest, (short) (cell.anchorX - MapProjection.getRow(southWest)[7]), cell.anchorY);
            }
            if (northEast != centre) {
                addCorner(northEast, cell.anchorX, (short) (cell.anchorY - MapProjection.getRow(southEast)[6]));
            }
            if (northWest != centre && northWest != northEast) {
                addCorner(northWest, (short) (cell.anchorX - MapProjection.getRow(northWest)[7]), (short) (cell.anchorY - MapProjection.getRow(southEast)[6]));
            }
        }
    }

    /**
     * Adds a world cell for a corner quadrant at the given anchor (sums cast to short wrap).
     */
    private void addCorner(short quadrant, short anchorX, short anchorY) {
        final TileCell corner = new TileCell(this.zoom);
        corner.quadrant = quadrant;
        corner.anchorX = anchorX;
        corner.anchorY = anchorY;
        this.loader.addCell(corner);
        this.cells.addElement(corner);
    }

    /**
     * Drops all cells and the loader's pending requests.
     */
    public final void onHide() {
        synchronized (this.cells) {
            this.cells.removeAllElements();
        }
        this.loader.pollQueue();
        System.gc();
    }
}
