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
    public final boolean addCell(TileCell marker) {
        if (tryMemoryCache(marker)) {
            return true;
        }
        return super.addCell(marker);
    }

    /**
     * Flushes the tile store then runs the base-class fetch loop.
     */
    @Override
    public final void run() {
        tileStore.register(AppState.getInstance().language);
        super.run();
    }

    /**
     * Checks the in-memory cache for a tile and sets marker.image from it.
     *
     * @return true if the tile was found
     */
    private boolean tryMemoryCache(TileCell marker) {
        long key;
        if (view.zoom == 6) {
            key = marker.quadrant;
        } else {
            key = Motion.combineKey(marker.latIndex, marker.lonIndex, marker.zoom);
        }

        marker.image = memoryCache.get(key);
        if (marker.image != null) {
            return true;
        }
        return false;
    }

    /**
     * Loads a batch of tiles: tiles whose bytes are stored locally are decoded
     * right away, the rest are downloaded.
     *
     * @param markers array of markers to load
     * @return always true
     */
    public final boolean onCellsUpdated(TileCell[] markers) {
        TileCell[] missing = new TileCell[markers.length];
        int missingCount = 0;
        byte[] data = null;

        for (int i = 0; i < markers.length; i++) {
            TileCell marker = markers[i];
            long key = Motion.combineKey(marker.latIndex, marker.lonIndex, marker.zoom);
            // Bounds are set first because both the download URL and the route overlay read them.
            computeTileBounds(marker);

            data = readTileData(marker, key);
            if (data != null) {
                decodeTile(data, marker, key, true);
            } else {
                missing[missingCount++] = marker;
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
    private void renderBlank(int colUnits, long key, TileCell marker) {
        Image blank = Image.createImage(colUnits, 300);
        Graphics g = blank.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, blank.getWidth(), blank.getHeight());
        marker.image = blank;
        applyOverlay(blank, marker);
        memoryCache.put(key, blank);
        view.handleKey(marker);
    }

    /**
     * Downloads all tiles of the batch: builds one URL per tile, submits them
     * together, then reads each response, decodes it and stores the bytes.
     * Responses arriving after the view's type changed are cancelled.
     *
     * @param markers array of markers to download
     * @param count number of valid entries in the markers array
     */
    private void downloadTiles(TileCell[] markers, int count) {
        byte originalType = view.zoom;
        String[] urls = new String[count];

        try {
            for (int i = 0; i < count; i++) {
                TileCell marker = markers[i];
                view.startTracking();
                // The same value sets the blank's width and the &w= parameter, so placeholder and
                // requested tile match in width. The height is always 300.
                short colUnits = Motion.indexFor(marker.latIndex * Motion.limits[marker.zoom] - Motion.limits[marker.zoom] / 2);
                // The blank is cached under the tile key before the download, so while
                // view.zoom is not 6 a later addCell finds it and does not queue the tile
                // again.
                renderBlank(colUnits, Motion.combineKey(marker.latIndex, marker.lonIndex, marker.zoom), marker);

                StringBuffer urlBuilder = new StringBuffer(90);
                urlBuilder.append(currentFullUrl);
                urlBuilder.append("&w=");
                urlBuilder.append(colUnits);
                urlBuilder.append("&h=");
                urlBuilder.append(300);
                urlBuilder.append("&lla=");
                urlBuilder.append(marker.south);
                urlBuilder.append("&ula=");
                urlBuilder.append(marker.north);
                urlBuilder.append("&llo=");
                urlBuilder.append(marker.west);
                urlBuilder.append("&ulo=");
                urlBuilder.append(marker.east);
                urlBuilder.append("&q=");
                urlBuilder.append(System.currentTimeMillis());
                urls[i] = urlBuilder.toString();
            }

            // All requests are submitted before any is read. The loop below executes them in index
            // order, so the i-th response belongs to markers[i] and the two orders must stay the
            // same.
            gpsReceiver.requestAll(urls);
            Thread.yield();

            for (int i = 0; i < count; i++) {
                TileCell marker = markers[i];
                long key = Motion.combineKey(marker.latIndex, marker.lonIndex, marker.zoom);

                // Once view.zoom differs from its value at the start, each remaining tile is
                // cancelled and dropped from the queue instead of read.
                if (view.zoom != originalType) {
                    gpsReceiver.cancel();
                    requestQueue.removeById(key);
                } else {
                    gpsReceiver.execute();

                    // Only a 200 with a known length is decoded and stored. Any other response
                    // leaves the tile in requestQueue.
                    if (gpsReceiver.getResponseCode() == 200 && gpsReceiver.getLength() != -1) {
                        byte[] data = gpsReceiver.getData();
                        // Null data stops the whole batch: the cache is cleared, the receiver
                        // cancelled, and later tiles are not read. The finally still calls
                        // endBatch().
                        if (data == null) {
                            memoryCache.clear();
                            gpsReceiver.cancel();
                            return;
                        }

                        decodeTile(data, marker, key, false);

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
                gpsReceiver.cancel();
            } catch (Exception cancelErr) {
                cancelErr.printStackTrace();
            }
        } finally {
            view.stopTracking();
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
     * @param marker the marker whose tile is being decoded
     * @param key the tile cache key
     * @param cached true if the bytes were read from local storage
     */
    private void decodeTile(byte[] data, TileCell marker, long key, boolean cached) {
        Image image;
        try {
            memoryCache.trim();
            System.gc();
            // DirectUtils.createImage yields a mutable image, which the route drawing needs for
            // getGraphics(). Trimming the cache and collecting first leaves more room for the
            // decode.
            image = applyOverlay(DirectUtils.createImage(data, 0, data.length), marker);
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
        // The image is cached and shown only while view.gridStep is 0. Otherwise it is dropped,
        // though the tile still leaves the queue.
        if (view.gridStep == 0) {
            marker.image = image;
            if (marker.zoom < 6) {
                memoryCache.putOverflow(key, image);
                view.handleKey(marker);
            } else if (image != null) {
                memoryCache.putOverflow(marker.quadrant, image);
                view.handleKey(marker);
            }
        }
        requestQueue.removeById(key);
    }

    /**
     * Loads a single tile: uses the memory cache if possible, otherwise reads the
     * bytes from local storage or downloads them, then decodes them.
     */
    public final void onCellUpdated(TileCell marker) {
        long key = Motion.combineKey(marker.latIndex, marker.lonIndex, marker.zoom);
        Image cached = null;

        if (marker.zoom < 6) {
            cached = memoryCache.get(key);
        } else {
            cached = memoryCache.get(marker.quadrant);
        }

        if (cached != null) {
            marker.image = cached;
            if (marker.zoom < 6) {
                requestQueue.removeById(key);
            } else {
                requestQueue.removeById(marker.quadrant);
            }
            return;
        }

        computeTileBounds(marker);
        byte[] data = null;
        boolean fromStore = false;

        data = readTileData(marker, key);
        if (data != null) {
            fromStore = true;
        } else {
            data = downloadTileData(marker);
            if (data == null) {
                return;
            }
            // Downloaded bytes are saved before decoding and passed with fromStore false, so a
            // decode failure does not close the store.
            tileStore.write(key, data);
        }

        decodeTile(data, marker, key, fromStore);
    }

    /**
     * Reads stored tile bytes: for zoom 6 from the session resources by marker.quadrant,
     * otherwise from the tile store by key.
     *
     * @return raw image bytes, or null if not found
     */
    private byte[] readTileData(TileCell marker, long key) {
        byte[] data = null;
        if (marker.zoom == 6) {
            data = gameSession.strings.getMapBytes(marker.quadrant);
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
    private byte[] downloadTileData(TileCell marker) {
        byte[] data = null;
        view.startTracking();

        short colUnits = Motion.indexFor(marker.latIndex * Motion.limits[marker.zoom] - Motion.limits[marker.zoom] / 2);

        StringBuffer urlBuilder = new StringBuffer(90);
        urlBuilder.append(mapFetcher.serverUrl);
        urlBuilder.append(currentFullUrl);
        urlBuilder.append("&w=");
        urlBuilder.append(colUnits);
        urlBuilder.append("&h=");
        urlBuilder.append(300);
        urlBuilder.append("&lla=");
        urlBuilder.append(marker.south);
        urlBuilder.append("&ula=");
        urlBuilder.append(marker.north);
        urlBuilder.append("&llo=");
        urlBuilder.append(marker.west);
        urlBuilder.append("&ulo=");
        urlBuilder.append(marker.east);

        try {
            data = download(urlBuilder);
        } catch (Throwable e) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ignored) {
            }
        }

        view.stopTracking();
        return data;
    }

    /**
     * Sets the marker's south/north/west/east bounds: for zoom 6 from
     * <code>Motion.getRow(marker.quadrant)</code>, otherwise from the tile
     * indices scaled by <code>Motion.limits[zoom]</code>.
     */
    private void computeTileBounds(TileCell marker) {
        if (marker.zoom == 6) {
            // For zoom 6 the bounds come from the row for marker.quadrant, taking entries 1, 0, 3
            // and 2 in that order.
            marker.south = Motion.getRow(marker.quadrant)[1];
            marker.north = Motion.getRow(marker.quadrant)[0];
            marker.west = Motion.getRow(marker.quadrant)[3];
            marker.east = Motion.getRow(marker.quadrant)[2];
            return;
        }

        // With limits[zoom] = 100, latIndex 3 and lonIndex 5, this sets south = 300, north = 400,
        // west = 500, east = 600. The lla/ula and llo/ulo URL parameters receive them that way.
        int south = marker.latIndex * Motion.limits[marker.zoom];
        int north = south + Motion.limits[marker.zoom];
        int west = marker.lonIndex * Motion.limits[marker.zoom];
        int east = west + Motion.limits[marker.zoom];
        marker.south = south;
        marker.north = north;
        marker.west = west;
        marker.east = east;
    }

    /**
     * Draws the route onto a tile image if a route is present and the tile is not of zoom 6.
     *
     * @param image the decoded tile image
     * @param marker the marker providing the geographic bounds
     * @return the same image
     */
    private Image applyOverlay(Image image, TileCell marker) {
        if (gameSession.settings == null) {
            return image;
        }
        if (marker.zoom == 6) {
            return image;
        }
        image.getGraphics();
        drawOverlay(image, marker);
        return image;
    }

    /**
     * Draws the route polyline onto a tile image in red, 3 pixels wide.
     * A segment is drawn only when the outcodes of its two end points
     * relative to the tile bounds share no bit.
     *
     * @param image the tile image to draw on
     * @param marker the marker defining the geographic tile bounds
     */
    private void drawOverlay(Image image, TileCell marker) {
        Graphics g = image.getGraphics();
        g.setColor(0xFF0000);

        MeshData data = gameSession.settings;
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

            int pointOutcode = MeshData.computeOutcode(lat, lon, marker);

            // A shared bit means both ends lie beyond the same tile edge, so the segment is
            // skipped. Other segments are drawn and clipped by the image.
            if ((prevOutcode & pointOutcode) == 0) {
                // The previous point was not drawn as an end point, so project it now
                if (prevOutcode != 0) {
                    startX = MapView.screenXOf(prevLon, marker.west, marker.zoom, image.getWidth());
                    startY = MapView.screenYOf(prevLat, marker.south, marker.zoom, image.getHeight());
                }

                // x is projected from row 1 of coords against marker.west, and y from row 0
                // against marker.south, in the tile image's own pixels.
                short endX = MapView.screenXOf(lon, marker.west, marker.zoom, image.getWidth());
                short endY = MapView.screenYOf(lat, marker.south, marker.zoom, image.getHeight());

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
