/*
 * Runs a background loop that turns queued tile cells and route requests into server fetches,
 * while subclasses supply the actual cell loading. Callers put work into the shared
 * TileRequestQueue through addCell and queueRequest. run, started on its own thread, drains that
 * queue each pass: cells go out as one batch to loadCells when the pipelined connection reports
 * itself available, or one at a time to loadCell otherwise. A pending route is fetched by fetchMap
 * and shown through the view, and toggleUrlSet switches the static URL fields shared by every
 * instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

public abstract class MapLoader implements Runnable {
    
    private static String[] fullUrls;
    private static String[] baseUrls;
    /**
     * Set before the static block below runs, so currentFullUrl starts as the second entry of
     * fullUrls.
     */
    private static int urlIndex = 1;
    
    static {
        fullUrls = new String[]{"/Map.png?s=5000&cr=4", "/Map.dat?s=5000&cr=4", "/Map.gif?s=5000&cr=4"};
        baseUrls = new String[]{"/Map.png?", "/Map.dat?", "/Map.gif?"};
        MapLoader.currentFullUrl = MapLoader.fullUrls[MapLoader.urlIndex];
    }
    
    public static String currentFullUrl;
    public static int baseUrlIndex = 1;
    /**
     * Initialised textually after the static block, so it also starts at the second entry of
     * baseUrls, matching currentFullUrl.
     */
    public static String currentBaseUrl = MapLoader.baseUrls[MapLoader.baseUrlIndex];
    /**
     * Each pair becomes one low_high item of the sm_speed_dist parameter in fetchMap, giving
     * 0_50,70_200 for these values.
     */
    public static final int[][] speedDistRanges = {
            {0, 50}, {70, 200}
    };
    public ServerConnection server;
    public AppState appState;
    public final MapView view;
    public final TileRequestQueue requestQueue;
    public PipelinedConnection pipeline;
    /**
     * Static, so it is shared by all loaders; run rewrites it at the top of every pass.
     */
    public static boolean pipelineAvailable = true;

    public MapLoader(final MapView view) {
        super();
        this.view = view;
        this.requestQueue = new TileRequestQueue();
    }

    /**
     * Queues the cell for the run loop and always returns false; loading happens later on that
     * thread.
     */
    public boolean addCell(final TileCell cell) {
        this.requestQueue.put(cell);
        return false;
    }

    public abstract void loadCell(final TileCell cell);

    public abstract boolean loadCells(final TileCell[] cells);

    /**
     * Requests a map for the route's bounds and parses the reply. Returns null for a null route or
     * on any failure; stopAnimation follows startAnimation on every path.
     */
    public final MeshData fetchMap(final RouteRecord route) {
        if (route != null) {
            this.view.startAnimation();
            final Rect bounds = route.bounds;
            final StringBuffer buffer;
            (buffer = new StringBuffer(90)).append(MapLoader.currentBaseUrl);
            // The base URL already ends in "?", so the leading "&" is cut off and the first
            // parameter reads "lla=".
            buffer.append("&lla=".substring(1));
            buffer.append(bounds.x2);
            buffer.append("&ula=");
            buffer.append(bounds.x1);
            buffer.append("&llo=");
            buffer.append(bounds.y2);
            buffer.append("&ulo=");
            buffer.append(bounds.y1);
            buffer.append("&w=370&h=300&s=17971");
            buffer.append("&r=");
            ServerConnection.urlEncode(route.name, buffer);
            buffer.append("&simplemap=2&sm_speed_dist=");
            // With the two ranges above this appends "0_50,70_200," before the trailing comma is
            // removed.
            for (int i = 0; i < MapLoader.speedDistRanges.length; ++i) {
                buffer.append(Integer.toString(MapLoader.speedDistRanges[i][0]));
                buffer.append("_");
                buffer.append(Integer.toString(MapLoader.speedDistRanges[i][1]));
                buffer.append(",");
            }
            // drop the trailing comma
            buffer.setLength(buffer.length() - 1);
            buffer.append("&sl=10_0");
            try {
                // Any failure in the download or in MeshData parsing, errors included, lands in
                // the catch below and yields null.
                final byte[] b = this.server.fetchCompressed(buffer.toString());
                final DataInputStream stream = new DataInputStream(new ByteArrayInputStream(b));
                final MeshData meshData = new MeshData(route, stream);
                System.gc();
                this.view.stopAnimation();
                return meshData;
            }
            catch (Throwable t2) {
                System.gc();
                this.view.stopAnimation();
                return null;
            }
        }
        return null;
    }

    /**
     * Resolves the shared application state and server once, starts the pipeline if one exists,
     * then loops forever; a Throwable inside a pass is swallowed, so one bad cell or route does
     * not stop the thread.
     */
    public void run() {
        MeshData routeMap;
        this.appState = AppState.getInstance();
        this.server = this.appState.host;
        this.pipeline = PipelinedConnection.getInstance();
        if (this.pipeline == null) {
            MapLoader.pipelineAvailable = false;
        } else {
            try {
                this.pipeline.start();
            } catch (Exception e) {
                MapLoader.pipelineAvailable = false;
            }
        }
        // Declared outside the loop, so each keeps its value from an earlier pass until
        // reassigned.
        TileCell[] cellBatch = null;
        TileCell singleCell = null;
        while (true) {
            System.gc();
            try {
                // Availability is re-read each pass, so the loop can switch between batch and
                // single-cell mode while running.
                MapLoader.pipelineAvailable = this.pipeline != null && this.pipeline.isAvailable();
                if (MapLoader.pipelineAvailable) {
                    cellBatch = this.requestQueue.takeAll();
                    try {
                        // The batch taken after this pause is the one used, so cells queued within
                        // the 600 ms go out in a single loadCells call.
                        Thread.sleep(600L);
                    } catch (Exception ex) {
                    }
                    cellBatch = this.requestQueue.takeAll();
                } else {
                    singleCell = this.requestQueue.take();
                }
                RouteRecord route;
                if ((route = this.requestQueue.takeRoute()) != null) {
                    try {
                        // If the fetch fails, or requestQueue.hasRoute() is true, the route goes
                        // back to the queue for a later pass.
                        if ((routeMap = this.fetchMap(route)) != null &&
                                !this.requestQueue.hasRoute()) {
                            this.appState.settings = routeMap;
                            this.view.showRouteMap(routeMap);
                        } else {
                            this.requestQueue.setRouteIfAbsent(route);
                        }
                    } catch (Throwable t) {
                        this.requestQueue.setRouteIfAbsent
                                (route);
                    }
                }
                if (cellBatch != null || singleCell != null) {
                    if (MapLoader.pipelineAvailable) {
                        this.loadCells(cellBatch);
                    } else {
                        this.loadCell(singleCell);
                        // A cell reaches the view only if loadCell gave it an image.
                        if (singleCell.image != null) {
                            this.view.showTile(singleCell);
                        }
                    }
                }
            } catch (Throwable t2) {
            }
            Thread.yield();
        }
    }

    public final void toggleUrlSet() {
        // Flips between indices 0 and 1; from the start value 1 the first call selects the .png
        // URLs and the next returns to .dat.
        MapLoader.urlIndex = ((MapLoader.urlIndex == 0) ? 1 : 0);
        MapLoader.baseUrlIndex =
                MapLoader.urlIndex;
        MapLoader.currentFullUrl = MapLoader
                .fullUrls[MapLoader.urlIndex];
        MapLoader.currentBaseUrl = MapLoader
                .baseUrls[MapLoader.baseUrlIndex];
    }

    /**
     * Returns the body only when its size equals the length the server reported, or null for a
     * non-200 status or after too many idle polls in a row.
     */
    public final byte[] download(final StringBuffer url) throws IOException {
        HttpConnection connection = null;
        InputStream is = null;
        final ByteArrayOutputStream inData = new ByteArrayOutputStream();
        // The current time is appended as a q parameter so every request URL differs; the caller's
        // buffer is changed in place.
        url.append("&q=");
        url.append(System.currentTimeMillis());
        final byte[] bs = new byte[1024];
        try {
            connection = (HttpConnection) Connector.open(url.toString());
            is = connection.openInputStream();
            if (connection.getResponseCode() != 200) {
                return null;
            }
            final int length = (int) connection.getLength();
            int idleCount = 0;
            // poll the stream until the announced length arrived or it stays idle too long
            while (true) {
                int available;
                if ((available = is.available()) == 0) {
                    idleCount++;
                    // Completion is checked only when no bytes are pending, so a full body is
                    // returned on the first idle poll after it has arrived.
                    if (inData.size() == length) {
                        return inData.toByteArray();
                    }
                    // Each idle poll sleeps 500 ms, so the 21st empty poll in a row, about ten
                    // seconds without data, gives up.
                    if (idleCount > 20) {
                        return null;
                    }
                    try {
                        Thread.yield();
                        Thread.sleep(500L);
                    } catch (InterruptedException ex) {
                    }
                } else {
                    if (available > 1024) {
                        available = 1024;
                    }
                    idleCount = 0;
                    inData.write(bs, 0, is.read(bs, 0, available));
                }
            }
        } finally {
            // Both closes run on every exit path, and their errors are ignored so they do not
            // replace the result.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ex2) {
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException ex3) {
            }
        }
    }

    public void pollQueue() {
        this.requestQueue.clear();
    }

    /**
     * Hands the route to the queue, where run picks it up with takeRoute on its next pass.
     */
    public final void queueRequest(final RouteRecord track) {
        this.requestQueue.setRoute(track);
    }

    // Bresenham line drawn with square pens of the given thickness
    public static final void drawThickLine(final Graphics g, int x1, int y1,
                                           int x2,
                                           int y2, final int lineThickness) {
        // A thickness of 1 uses the plain line call; zero or a negative thickness draws nothing.
        if (lineThickness == 1) {
            g.drawLine(x1, y1, x2, y2);
            return;
        }
        if (lineThickness > 1) {
            int swapAxes = 0;
            int flipX = 0;
            int flipY = 0;
            int dy = y1 - y2;
            int dx;
            // After these swaps x1 >= x2 and y1 >= y2, and flipX/flipY pick which end the walk
            // starts from so it still begins at the first point passed in.
            if ((dx = x1 - x2) < 0) {
                flipX = 1;
                dx = -dx;
                final int tmp = x1;
                x1 = x2;
                x2 = tmp;
            }
            if (dy < 0) {
                flipY = 1;
                dy = -dy;
                final int tmp = y1;
                y1 = y2;
                y2 = tmp;
            }
            // Makes dx the longer, major axis; swapAxes swaps the offsets back when plotting.
            if (dy > dx) {
                final int tmp = dy;
                dy = dx;
                dx = tmp;
                swapAxes = 1;
            }
            final int straightStep = dy * 2;
            final int diagonalStep = 2 * (dy - dx);
            // Example from (0,0) to (4,2): dx=4, dy=2, error starts at 0, and squares are centred
            // at (0,0), (1,1), (2,1), (3,2); only dx squares are placed, so the far end point gets
            // none.
            int error = dy * 2 - dx;
            int minor = 0;
            for (int i = 0; i < dx; ++i) {
                if (error <= 0) {
                    error += straightStep;
                } else {
                    error += diagonalStep;
                    ++minor;
                }
                int offsetX = i;
                int offsetY = minor;
                if (swapAxes != 0) {
                    final int tmp = offsetY;
                    offsetY = offsetX;
                    offsetX = tmp;
                }
                final int px = flipX == 0 ? x1 - offsetX : x2 + offsetX;
                final int py = flipY == 0 ? y1 - offsetY : y2 + offsetY;
                // A square is skipped when its top-left corner lies beyond the clip width or
                // height; the test compares against the clip size, not the clip position.
                if (px - lineThickness / 2 <= g.getClipWidth() &&
                        py - lineThickness / 2 <=
                                g.getClipHeight()) {
                    g.fillRect(px - lineThickness / 2, py - lineThickness / 2,
                            lineThickness, lineThickness);
                }
            }
        }
    }
}
