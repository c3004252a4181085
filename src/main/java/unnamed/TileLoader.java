package unnamed;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map tile loader that fetches tile images over HTTP.
 *
 * <p>Extends {@link MapLoader} with an in-memory {@link TileCache} keyed by a
 * 64-bit combination of tile column, row and zoom level, and with a persistent
 * {@link PersistentStore} for downloaded tile bytes. When a route is present, it is
 * drawn onto each tile before caching.
 */
public final class TileLoader extends MapLoader {

    /**
     * Persistent store for downloaded tile bytes.
     */
    private final PersistentStore tileStore;

    /**
     * In-memory cache of decoded tile images.
     */
    private final TileCache memoryCache;

    public TileLoader(MapView view) {
        super(view);
        this.tileStore = PersistentKeeper.getInstance().store;
        this.memoryCache = new TileCache(10);
    }

    /**
     * Adds a tile to the fetch queue unless it is already in the memory cache.
     */
    @Override
    public final boolean addCell(TileCell cell) {
        if (tryMemoryCache(cell)) {
            return true;
        }
        return super.addCell(cell);
    }

    /**
     * Registers the language with the tile store, then runs the base-class fetch loop.
     */
    @Override
    public final void run() {
        tileStore.register(AppState.getInstance().language);
        super.run();
    }

    /**
     * Checks the in-memory cache for a tile and sets cell.image from it.
     *
     * @return true if the tile was found
     */
    private boolean tryMemoryCache(TileCell cell) {
        long key;
        if (view.zoom == 6) {
            key = cell.quadrant;
        } else {
            key = MapProjection.tileKey(cell.latIndex, cell.lonIndex, cell.zoom);
        }

        cell.image = memoryCache.get(key);
        if (cell.image != null) {
            return true;
        }
        return false;
    }

    /**
     * Loads a batch of tiles: tiles whose bytes are stored locally are decoded
     * right away, the rest are downloaded.
     *
     * @param cells array of cells to load
     * @return always true
     */
    public final boolean loadCells(TileCell[] cells) {
        TileCell[] missing = new TileCell[cells.length];
        int missingCount = 0;
        byte[] data = null;

        for (int i = 0; i < cells.length; i++) {
            TileCell cell = cells[i];
            long key = MapProjection.tileKey(cell.latIndex, cell.lonIndex, cell.zoom);
            // Bounds are set first because both the download URL and the route overlay read them.
            computeTileBounds(cell);

            data = readTileData(cell, key);
            if (data != null) {
                decodeTile(data, cell, key, true);
            } else {
                missing[missingCount++] = cell;
            }
        }

        if (missingCount > 0) {
            downloadTiles(missing, missingCount);
        }

        return true;
    }

    /**
     * Creates a blank white placeholder image (width x 300) for a tile about to be
     * downloaded, caches it and shows it on the view.
     */
    private void renderBlank(int tileWidth, long key, TileCell cell) {
        Image blank = Image.createImage(tileWidth, 300);
        Graphics g = blank.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, blank.getWidth(), blank.getHeight());
        cell.image = blank;
        applyOverlay(blank, cell);
        memoryCache.put(key, blank);
        view.showTile(cell);
    }

    /**
     * Downloads all tiles of the batch: builds one URL per tile, submits them
     * together, then reads each response, decodes it and stores the bytes.
     * Responses arriving after the view's type changed are cancelled.
     *
     * @param cells array of cells to download
     * @param count number of valid entries in the cells array
     */
    private void downloadTiles(TileCell[] cells, int count) {
        byte originalType = view.zoom;
        String[] urls = new String[count];

        try {
            for (int i = 0; i < count; i++) {
                TileCell cell = cells[i];
                view.startAnimation();
                // The same value sets the blank's width and the &w= parameter, so placeholder and
                // requested tile match in width. The height is always 300.
                short tileWidth = MapProjection.tileWidthAt(cell.latIndex * MapProjection.limits[cell.zoom] - MapProjection.limits[cell.zoom] / 2);
                // The blank is cached under the tile key before the download, so while
                // view.zoom is not 6 a later addCell finds it and does not queue the tile
                // again.
                renderBlank(tileWidth, MapProjection.tileKey(cell.latIndex, cell.lonIndex, cell.zoom), cell);

                StringBuffer urlBuilder = new StringBuffer(90);
                urlBuilder.append(currentFullUrl);
                urlBuilder.append("&w=");
                urlBuilder.append(tileWidth);
                urlBuilder.append("&h=");
                urlBuilder.append(300);
                urlBuilder.append("&lla=");
                urlBuilder.append(cell.south);
                urlBuilder.append("&ula=");
                urlBuilder.append(cell.north);
                urlBuilder.append("&llo=");
                urlBuilder.append(cell.west);
                urlBuilder.append("&ulo=");
                urlBuilder.append(cell.east);
                urlBuilder.append("&q=");
                urlBuilder.append(System.currentTimeMillis());
                urls[i] = urlBuilder.toString();
            }

            // All requests are submitted before any is read. The loop below executes them in index
            // order, so the i-th response belongs to cells[i] and the two orders must stay the
            // same.
            pipeline.requestAll(urls);
            Thread.yield();

            for (int i = 0; i < count; i++) {
                TileCell cell = cells[i];
                long key = MapProjection.tileKey(cell.latIndex, cell.lonIndex, cell.zoom);

                // Once view.zoom differs from its value at the start, each remaining tile is
                // cancelled and dropped from the queue instead of read.
                if (view.zoom != originalType) {
                    pipeline.cancel();
                    requestQueue.removeById(key);
                } else {
                    pipeline.execute();

                    // Only a 200 with a known length is decoded and stored. Any other response
                    // leaves the tile in requestQueue.
                    if (pipeline.getResponseCode() == 200 && pipeline.getLength() != -1) {
                        byte[] data = pipeline.getData();
                        // Null data stops the whole batch: the cache is cleared, the receiver
                        // cancelled, and later tiles are not read. The finally still calls
                        // endBatch().
                        if (data == null) {
                            memoryCache.clear();
                            pipeline.cancel();
                            return;
                        }

                        decodeTile(data, cell, key, false);

                        tileStore.write(key, data);

                        requestQueue.removeById(key);
                    }
                }

                Thread.yield();
            }

        } catch (Throwable e) {
            e.printStackTrace();
            // A failure drops every cached image, blanks included. It then pauses 5 s when no
            // connection is found, or 1 s otherwise, before cancelling the receiver.
            memoryCache.clear();

            try {
                if (e instanceof ConnectionNotFoundException) {
                    Thread.sleep(5000L);
                } else {
                    Thread.sleep(1000L);
                }
            } catch (Exception ignored) {
            }

            try {
                pipeline.cancel();
            } catch (Exception cancelErr) {
                cancelErr.printStackTrace();
            }
        } finally {
            view.stopAnimation();
        }
    }

    /**
     * Decodes raw image bytes, draws the route overlay, caches the image and notifies the view.
     *
     * <p>On OutOfMemoryError the view's memory is cleared and refreshed after a second.
     * On other exceptions the tile store is closed if the bytes came from it, and an
     * IllegalArgumentException toggles the URL.
     *
     * @param data raw image bytes from network or local storage
     * @param cell the cell whose tile is being decoded
     * @param key the tile cache key
     * @param cached true if the bytes were read from local storage
     */
    private void decodeTile(byte[] data, TileCell cell, long key, boolean cached) {
        Image image;
        try {
            memoryCache.trim();
            System.gc();
            // DirectUtils.createImage yields a mutable image, which the route drawing needs for
            // getGraphics(). Trimming the cache and collecting first leaves more room for the
            // decode.
            image = applyOverlay(DirectUtils.createImage(data, 0, data.length), cell);
        } catch (OutOfMemoryError e) {
            // Both failure paths return before requestQueue.remove, so a tile that fails to decode
            // stays queued.
            view.onHide();
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ignored) {
            }
            view.layoutMarkers();
            return;
        } catch (Exception e) {
            if (cached) {
                tileStore.flush();
            }
            if (e instanceof IllegalArgumentException) {
                toggleUrlSet();
            }
            return;
        }
        // The image is cached and shown only while view.hidden is 0. Otherwise it is dropped,
        // though the tile still leaves the queue.
        if (view.hidden == 0) {
            cell.image = image;
            if (cell.zoom < 6) {
                memoryCache.putOverflow(key, image);
                view.showTile(cell);
            } else if (image != null) {
                memoryCache.putOverflow(cell.quadrant, image);
                view.showTile(cell);
            }
        }
        requestQueue.removeById(key);
    }

    /**
     * Loads a single tile: uses the memory cache if possible, otherwise reads the
     * bytes from local storage or downloads them, then decodes them.
     */
    public final void loadCell(TileCell cell) {
        long key = MapProjection.tileKey(cell.latIndex, cell.lonIndex, cell.zoom);
        Image cached = null;

        if (cell.zoom < 6) {
            cached = memoryCache.get(key);
        } else {
            cached = memoryCache.get(cell.quadrant);
        }

        if (cached != null) {
            cell.image = cached;
            if (cell.zoom < 6) {
                requestQueue.removeById(key);
            } else {
                requestQueue.removeById(cell.quadrant);
            }
            return;
        }

        computeTileBounds(cell);
        byte[] data = null;
        boolean fromStore = false;

        data = readTileData(cell, key);
        if (data != null) {
            fromStore = true;
        } else {
            data = downloadTileData(cell);
            if (data == null) {
                return;
            }
            // Downloaded bytes are saved before decoding and passed with fromStore false, so a
            // decode failure does not close the store.
            tileStore.write(key, data);
        }

        decodeTile(data, cell, key, fromStore);
    }

    /**
     * Reads stored tile bytes: for zoom 6 from the session resources by cell.quadrant,
     * otherwise from the tile store by key.
     *
     * @return raw image bytes, or null if not found
     */
    private byte[] readTileData(TileCell cell, long key) {
        byte[] data = null;
        if (cell.zoom == 6) {
            data = appState.strings.getMapBytes(cell.quadrant);
        } else {
            data = tileStore.read(key);
        }
        return data;
    }

    /**
     * Downloads the bytes of a single tile synchronously.
     *
     * @return the downloaded bytes, or null if the download failed
     */
    private byte[] downloadTileData(TileCell cell) {
        byte[] data = null;
        view.startAnimation();

        short tileWidth = MapProjection.tileWidthAt(cell.latIndex * MapProjection.limits[cell.zoom] - MapProjection.limits[cell.zoom] / 2);

        StringBuffer urlBuilder = new StringBuffer(90);
        urlBuilder.append(server.serverUrl);
        urlBuilder.append(currentFullUrl);
        urlBuilder.append("&w=");
        urlBuilder.append(tileWidth);
        urlBuilder.append("&h=");
        urlBuilder.append(300);
        urlBuilder.append("&lla=");
        urlBuilder.append(cell.south);
        urlBuilder.append("&ula=");
        urlBuilder.append(cell.north);
        urlBuilder.append("&llo=");
        urlBuilder.append(cell.west);
        urlBuilder.append("&ulo=");
        urlBuilder.append(cell.east);

        try {
            data = download(urlBuilder);
        } catch (Throwable e) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ignored) {
            }
        }

        view.stopAnimation();
        return data;
    }

    /**
     * Sets the cell's south/north/west/east bounds: for zoom 6 from
     * <code>MapProjection.getRow(cell.quadrant)</code>, otherwise from the tile
     * indices scaled by <code>MapProjection.limits[zoom]</code>.
     */
    private void computeTileBounds(TileCell cell) {
        if (cell.zoom == 6) {
            // For zoom 6 the bounds come from the row for cell.quadrant, taking entries 1, 0, 3
            // and 2 in that order.
            cell.south = MapProjection.getRow(cell.quadrant)[1];
            cell.north = MapProjection.getRow(cell.quadrant)[0];
            cell.west = MapProjection.getRow(cell.quadrant)[3];
            cell.east = MapProjection.getRow(cell.quadrant)[2];
            return;
        }

        // With limits[zoom] = 100, latIndex 3 and lonIndex 5, this sets south = 300, north = 400,
        // west = 500, east = 600. The lla/ula and llo/ulo URL parameters receive them that way.
        int south = cell.latIndex * MapProjection.limits[cell.zoom];
        int north = south + MapProjection.limits[cell.zoom];
        int west = cell.lonIndex * MapProjection.limits[cell.zoom];
        int east = west + MapProjection.limits[cell.zoom];
        cell.south = south;
        cell.north = north;
        cell.west = west;
        cell.east = east;
    }

    /**
     * Draws the route onto a tile image if a route is present and the tile is not of zoom 6.
     *
     * @param image the decoded tile image
     * @param cell the cell providing the geographic bounds
     * @return the same image
     */
    private Image applyOverlay(Image image, TileCell cell) {
        if (appState.settings == null) {
            return image;
        }
        if (cell.zoom == 6) {
            return image;
        }
        image.getGraphics();
        drawOverlay(image, cell);
        return image;
    }

    /**
     * Draws the route polyline onto a tile image in red, 3 pixels wide.
     * A segment is drawn only when the outcodes of its two end points
     * relative to the tile bounds share no bit.
     *
     * @param image the tile image to draw on
     * @param cell the cell defining the geographic tile bounds
     */
    private void drawOverlay(Image image, TileCell cell) {
        Graphics g = image.getGraphics();
        g.setColor(0xFF0000);

        MeshData data = appState.settings;
        int[][] line = data.coords;
        int pointCount = data.getPointCount();

        int prevLat = data.originX;
        int prevLon = data.originY;
        // The first test passes only if the first point's outcode shares no bit with
        // Integer.MAX_VALUE, as 0 does. That segment then starts at the point projected from
        // originX and originY.
        int prevOutcode = Integer.MAX_VALUE;

        // Screen-space start coords of the previous point
        short startX = Short.MAX_VALUE;
        short startY = Short.MAX_VALUE;

        for (int i = 0; i < pointCount; i++) {
            int lat = line[0][i];
            int lon = line[1][i];

            int pointOutcode = MeshData.computeOutcode(lat, lon, cell);

            // A shared bit means both ends lie beyond the same tile edge, so the segment is
            // skipped. Other segments are drawn and clipped by the image.
            if ((prevOutcode & pointOutcode) == 0) {
                // The previous point was not drawn as an end point, so project it now
                if (prevOutcode != 0) {
                    startX = MapView.screenXOf(prevLon, cell.west, cell.zoom, image.getWidth());
                    startY = MapView.screenYOf(prevLat, cell.south, cell.zoom, image.getHeight());
                }

                // x is projected from row 1 of coords against cell.west, and y from row 0
                // against cell.south, in the tile image's own pixels.
                short endX = MapView.screenXOf(lon, cell.west, cell.zoom, image.getWidth());
                short endY = MapView.screenYOf(lat, cell.south, cell.zoom, image.getHeight());

                drawThickLine(g, startX, startY, endX, endY, 3);

                startX = endX;
                startY = endY;
            }

            prevOutcode = pointOutcode;
            prevLat = lat;
            prevLon = lon;
        }
    }

    /**
     * Clears the memory cache before delegating to the base class.
     */
    @Override
    public final void pollQueue() {
        // Every poll drops all cached images, blanks included, so later tiles come from the store
        // or the network again.
        memoryCache.clear();
        super.pollQueue();
    }
}
