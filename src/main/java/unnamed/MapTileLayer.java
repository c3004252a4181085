/*
 * Keeps the list of tile pieces that cover the current viewport and feeds them to a tile loader.
 * onViewport sets the viewport window around a position and derives tile index ranges; onChanged
 * then rebuilds the shared pieces vector, either as a grid of cells over those ranges or, at level
 * 6, as a centre cell plus up to three neighbours chosen by quadrant. Each piece is queued with
 * the loader, and onEvent later copies a delivered icon into the matching piece and repaints.
 * Every change to pieces is made while holding that vector's lock.
 */
package unnamed;

import java.util.Vector;

public final class MapTileLayer extends MapController {
    
    /**
     * Tile index bounds filled by onViewport and read by onChanged; the grid loop there runs no
     * cells whenever minX > maxX or minY > maxY.
     */
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    public MapTileLayer(final MapViewport viewport, final Bounds bounds) {
        super(viewport, bounds, new Vector(10));
        this.loader = new TileLoader(this);
    }

    public final void onViewport(final int n, final int n2) {
        this.updateScale(n);
        // The window spans speed either side of n and offset either side of n2, with the larger
        // bound of each pair passed first.
        this.viewport.setBounds(n + this.speed, n - this.speed,
                n2 + this.offset,
                n2 - this.offset, this.level);
        // The mapping crosses over: the index of viewport.minX is stored as maxX and that of
        // viewport.maxX as minX, and likewise for Y.
        this.maxX = TileMath.tileIndex(this.level, this.viewport.minX);
        this.minX = TileMath.tileIndex(this.level, this.viewport.maxX);
        this.maxY = TileMath.tileIndex(this.level, this.viewport.minY);
        this.minY = TileMath.tileIndex(this.level, this.viewport.maxY);
    }

    public final void onEvent(final TileRef tileRef) {
        // Delivered icons are ignored while zoom is 1, and no repaint happens.
        if (this.zoom == 1) {
            return;
        }
        synchronized (this.pieces) {
            for (int size = this.pieces.size(), i = 0; i < size; ++i) {
                final TileRef tileRef2 = (TileRef) this.pieces.elementAt(i);
                // Kind-6 pieces are matched by kind and rotation, every other piece by width and
                // height; only the first match takes the icon.
                if (tileRef.kind == 6) {
                    if (tileRef2.kind == tileRef.kind &&
                            tileRef2.rotation == tileRef.rotation) {
                        tileRef2.icon = tileRef.icon;
                        break;
                    }
                } else if (tileRef2.width == tileRef.width &&
                        tileRef2.height == tileRef.height) {
                    tileRef2.icon = tileRef.icon;
                    // Grid pieces get their coordinates here when onChanged did not compute them
                    // at creation.
                    this.computeCellCoords(tileRef2);
                    break;
                }
            }
        }
        this.canvas.repaint();
    }

    /**
     * Sets both anchors from the current viewport and level; for kind 6 and above the scaled cell
     * offsets stay 0, so the anchors depend on the viewport alone. The height-scaled value feeds
     * anchorX and the width-scaled value feeds anchorY.
     */
    public final void computeCellCoords(final TileRef tileRef) {
        int n = 0;
        int n2 = 0;
        if (tileRef.kind < 6) {
            n = TileMath.limits[this.level] * tileRef.width;
            n2 = TileMath.limits[this.level] * tileRef.height;
        }
        tileRef.anchorX = this.computeDelta(n2, this.viewport.maxY, this.level,
                TileMath.tileWidthAt(this.viewport.centerX()));
        tileRef.anchorY = this.computeTarget(n, this.viewport.maxX, this.level, this.screenHeight);
    }

    /**
     * Rebuilds pieces from scratch under its lock, then refreshes markers after releasing it.
     */
    public final void onChanged() {
        synchronized (this.pieces) {
            this.pieces.removeAllElements();
            // Copied into locals so the loops use one set of bounds even if onViewport runs
            // meanwhile.
            final int minX = this.minX;
            final int maxX = this.maxX;
            final int n = this.minY;
            final int maxY = this.maxY;
            if (this.level == 6) {
                this.addNeighbourCells();
            } else {
                for (int i = minX; i <= maxX; ++i) {
                    for (int j = n; j <= maxY; ++j) {
                        final TileRef tileRef = new TileRef(i, j, this.level);
                        // Coordinates are computed now only when addCell returns true; otherwise
                        // onEvent computes them when the icon arrives. The piece is added either
                        // way.
                        if (this.loader.addCell(tileRef)) {
                            this.computeCellCoords(tileRef);
                        }
                        this.pieces.addElement(tileRef);
                    }
                }
            }
        }
        this.rebuildMarkers();
    }

    /**
     * Samples the quadrant at the four viewport corners and at the centre. The centre cell is
     * always queued and added; then the branch for the first corner whose quadrant equals the
     * centre's adds cells for the other corners, up to three, so at most four pieces result. If no
     * corner matches, only the centre cell is added.
     */
    private void addNeighbourCells() {
        final short quadrant = TileMath.quadrant(this.viewport.minX, this.viewport.maxY);
        final short quadrant2 = TileMath.quadrant(this.viewport.minX, this.viewport.minY);
        final short quadrant3 = TileMath.quadrant(this.viewport.maxX, this.viewport.maxY);
        final short quadrant4 = TileMath.quadrant(this.viewport.maxX, this.viewport.minY);
        final short quadrant5 = TileMath.quadrant(this.viewport.centerX(), this.viewport.centerY());
        final TileRef loader = new TileRef(this.level);
        this.computeCellCoords(loader);
        loader.rotation = quadrant5;
        this.loader.addCell(loader);
        this.pieces.addElement(loader);
        if (quadrant5 == quadrant) {
            if (quadrant2 != quadrant5) {
                final TileRef loader2;
                (loader2 = new TileRef(this.level)).rotation = quadrant2;
                // Offsets come from TileMath.getRow: entry 7 shifts anchorX and entry 6 shifts
                // anchorY, cast to short. Across all branches a step toward minY adds to anchorX
                // and toward maxY subtracts; toward maxX adds to anchorY and toward minX
                // subtracts.
                loader2.anchorX = (short) (loader.anchorX + TileMath.getRow(quadrant2)[7]);
                loader2.anchorY = loader.anchorY;
                this.loader.addCell(loader2);
                this.pieces.addElement(loader2);
            }
            if (quadrant3 != quadrant5) {
                final TileRef loader3;
                (loader3 = new TileRef(this.level)).rotation = quadrant3;
                loader3.anchorX = loader.anchorX;
                loader3.anchorY = (short) (loader.anchorY + TileMath.getRow(quadrant3)[6]);
                this.loader.addCell(loader3);
                this.pieces.addElement(loader3);
            }
            // The extra inequality keeps a corner from being queued when its quadrant equals a
            // corner already tested in this branch.
            if (quadrant4 != quadrant5 && quadrant4 != quadrant3) {
                final TileRef loader4;
                (loader4 = new TileRef(this.level)).rotation = quadrant4;
                loader4.anchorX = (short) (loader.anchorX + TileMath.getRow(quadrant4)[7]);
                loader4.anchorY = (short) (loader.anchorY + TileMath.getRow(quadrant4)[6]);
                this.loader.addCell(loader4);
                this.pieces.addElement(loader4);
            }
        } else if (quadrant5 == quadrant2) {
            if (quadrant != quadrant5) {
                final TileRef loader5;
                (loader5 = new TileRef(this.level)).rotation = quadrant;
                loader5.anchorX = (short) (loader.anchorX - TileMath.getRow(quadrant2)[7]);
                loader5.anchorY = loader.anchorY;
                this.loader.addCell(loader5);
                this.pieces.addElement(loader5);
            }
            if (quadrant3 != quadrant5 && quadrant3 != quadrant) {
                final TileRef loader6;
                (loader6 = new TileRef(this.level)).rotation = quadrant3;
                loader6.anchorX = (short) (loader.anchorX - TileMath.getRow(quadrant2)[7]);
                loader6.anchorY = (short) (loader.anchorY + TileMath.getRow(quadrant3)[6]);
                this.loader.addCell(loader6);
                this.pieces.addElement(loader6);
            }
            if (quadrant4 != quadrant5 && quadrant4 != quadrant3) {
                final TileRef loader7;
                (loader7 = new TileRef(this.level)).rotation = quadrant4;
                loader7.anchorX = loader.anchorX;
                loader7.anchorY = (short) (loader.anchorY + TileMath.getRow(quadrant4)[6]);
                this.loader.addCell(loader7);
                this.pieces.addElement(loader7);
            }
        } else if (quadrant5 == quadrant3) {
            if (quadrant4 != quadrant5) {
                final TileRef loader8;
                (loader8 = new TileRef(this.level)).rotation = quadrant4;
                loader8.anchorX = (short) (loader.anchorX + TileMath.getRow(quadrant3)[7]);
                loader8.anchorY = loader.anchorY;
                this.loader.addCell(loader8);
                this.pieces.addElement(loader8);
            }
            if (quadrant != quadrant5) {
                final TileRef loader9;
                (loader9 = new TileRef(this.level)).rotation = quadrant;
                loader9.anchorX = loader.anchorX;
                loader9.anchorY = (short) (loader.anchorY - TileMath.getRow(quadrant3)[6]);
                this.loader.addCell(loader9);
                this.pieces.addElement(loader9);
            }
            if (quadrant2 != quadrant5 && quadrant2 != quadrant && quadrant2 != quadrant4) {
                final TileRef loader10;
                (loader10 = new TileRef(this.level)).rotation = quadrant2;
                loader10.anchorX = (short) (loader.anchorX + TileMath.getRow(quadrant3)[7]);
                loader10.anchorY = (short) (loader.anchorY - TileMath.getRow(quadrant3)[6]);
                this.loader.addCell(loader10);
                this.pieces.addElement(loader10);
            }
        } else if (quadrant5 == quadrant4) {
            if (quadrant3 != quadrant5) {
                final TileRef loader11;
                (loader11 = new TileRef(this.level)).rotation = quadrant3;
                loader11.anchorX = (short) (loader.anchorX - TileMath.getRow(quadrant3)[7]);
                loader11.anchorY = loader.anchorY;
                this.loader.addCell(loader11);
                this.pieces.addElement(loader11);
            }
            if (quadrant2 != quadrant5) {
                final TileRef loader12;
                (loader12 = new TileRef(this.level)).rotation = quadrant2;
                loader12.anchorX = loader.anchorX;
                loader12.anchorY = (short) (loader.anchorY - TileMath.getRow(quadrant4)[6]);
                this.loader.addCell(loader12);
                this.pieces.addElement(loader12);
            }
            if (quadrant != quadrant5 && quadrant != quadrant2) {
                final TileRef loader13;
                (loader13 = new TileRef(this.level)).rotation = quadrant;
                loader13.anchorX = (short) (loader.anchorX - TileMath.getRow(quadrant)[7]);
                loader13.anchorY = (short) (loader.anchorY - TileMath.getRow(quadrant4)[6]);
                this.loader.addCell(loader13);
                this.pieces.addElement(loader13);
            }
        }
    }

    /**
     * Drops all pieces, then asks the loader to pollQueue after the lock is released and requests
     * garbage collection.
     */
    public final void onUpdate() {
        synchronized (this.pieces) {
            this.pieces.removeAllElements();
        }
        this.loader.pollQueue();
        System.gc();
    }
}
