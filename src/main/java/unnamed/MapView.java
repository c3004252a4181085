package unnamed;

import java.util.Vector;

public abstract class MapView
{
    /**
     * Static, so every MapView shares the last canvas passed to initialize.
     */
    public static MapCanvas canvas;
    public final MapPin pin;
    public final Rect bounds;
    public final int viewWidth;
    public final int viewHeight;
    public Vector markers;
    public short hidden;
    public short tileWidth;
    public final Vector cells;
    public MapLoader loader;
    public ResourceLoader resources;
    public MapScreen screen;
    public int halfLatSpan;
    public int halfLonSpan;
    public byte zoom;
    public boolean followGps;
    private AnimatedSprite animation;
    /**
     * Integer.MAX_VALUE in both fields means there is no target. hasTarget tests for it, and
     * updateTargetPixels does nothing until setTarget runs.
     */
    public int targetX = Integer.MAX_VALUE;
    public int targetY = Integer.MAX_VALUE;
    public short targetScreenX;
    public short targetScreenY;
    public boolean fitFailed;

    public MapView(MapPin pin, Rect bounds, Vector cells)
    {
        this.pin = pin;
        this.bounds = bounds;
        this.zoom = 5;
        this.cells = cells;
        this.markers = new Vector();
        this.hidden = 1;
        this.viewWidth = 240;
        this.viewHeight = 180;
    }

    /**
     * initialize must run first, because the icon thread runs the animation set there. Its lowest
     * priority is applied only after it starts.
     */
    public void start(ResourceLoader resources)
    {
        this.resources = resources;
        Thread iconThread = new Thread(this.animation, "MapIcon");
        iconThread.start();
        iconThread.setPriority(Thread.MIN_PRIORITY);

        if (AppState.getInstance().scale == 0)
            this.followGps = true;
        new Thread(this.loader, "MapStorage").start();
    }

    public abstract void showTile(TileCell tile);

    public final void initialize(MapCanvas mapCanvas, AnimatedSprite sprite)
    {
        canvas = mapCanvas;
        this.animation = sprite;
    }

    public final void repaintMap()
    {
        canvas.repaint();
    }

    public final void toggleCompass()
    {
        canvas.setCompassVisible(!canvas.compassVisible);
    }

    /**
     * The cursor marks the pin's map position when true and the view centre otherwise.
     */
    public final Cursor createCursor(boolean atPin)
    {
        int lat;
        int lon;
        if (atPin)
        {
            lat = this.pin.getLatitude();
            lon = this.pin.getLongitude();
        }
        else
        {
            lat = getCenterLatitude();
            lon = getCenterLongitude();
        }
        return new Cursor(this.resources.getText((short) 186), this.resources.getText((short) 186), lat, lon, (short) -1);
    }

    public final int getCenterLatitude()
    {
        return this.bounds.centerX();
    }

    public final int getCenterLongitude()
    {
        return this.bounds.centerY();
    }

    public final void centerOnPin()
    {
        scrollTo(this.pin.getLatitude(), this.pin.getLongitude(), true);
        this.pin.reset();
    }

    public final void moveCursor(int dx, int dy, boolean movePin)
    {
        // If the flag is set and the pin accepts the move, only the pin repaints and the view
        // stays put.
        if ((movePin) && (this.pin.moveBy(dx, dy)))
        {
            canvas.repaintPin();
            return;
        }
        // One step is one pixel at this zoom: limits[zoom] units per 300 pixels of latitude, and
        // per tile width (tileWidthAt) of longitude. dy moves the latitude and dx the longitude.
        int latStep = (this.zoom < 6) ? MapProjection.limits[this.zoom] / 300 * dy : MapProjection.xOuter / MapProjection.imageHeight * dy;
        int lonStep = (this.zoom < 6) ? MapProjection.limits[this.zoom] / MapProjection.tileWidthAt(getCenterLatitude() + latStep) * dx : MapProjection.yOuter / MapProjection.imageWidth * dx;
        scrollTo(getCenterLatitude() + latStep, getCenterLongitude() + lonStep, true);
    }

    public final void scrollTo(int lat, int lon, boolean repaint)
    {
        moveViewport(lat, lon);
        if (repaint)
        {
            layoutMarkers();
            canvas.repaint();
        }
    }

    public final void setZoom(byte level, boolean reset)
    {
        this.zoom = level;
        // A full change drops queued loader work and pin state, then re-scrolls to the current
        // centre so markers are placed at the new scale.
        if (reset)
        {
            this.loader.pollQueue();
            this.pin.reset();
            updateScale(getCenterLatitude());
            scrollTo(getCenterLatitude(), getCenterLongitude(), true);
        }
    }

    public final void zoomStep(boolean zoomIn)
    {
        byte level = this.zoom;
        // Zooming out from scaleIndex - 1 never reaches scaleIndex here. The target position is
        // stored in PositionScreen and the screen exits instead.
        if ((!zoomIn) && (this.zoom == MapScale.scaleIndex - 1))
        {
            PositionScreen.savedX = this.pin.getLatitude();
            PositionScreen.savedY = this.pin.getLongitude();

            this.screen.exitScreen(true, 27);
            return;
        }
        if ((zoomIn) && (this.zoom > 0))
            level = (byte)(level - 1);
        else if ((!zoomIn) && (this.zoom < MapScale.scaleIndex))
            level = (byte)(level + 1);
        if (level != this.zoom)
        {
            // Moving to the target first makes setZoom re-centre on the target rather than on the
            // old centre.
            moveViewport(this.pin.getLatitude(), this.pin.getLongitude());
            setZoom(level, true);
        }
    }

    public final void startAnimation()
    {
        this.animation.setActive(true);
    }

    public final void stopAnimation()
    {
        this.animation.setActive(false);
    }

    public final void updateScale(int lat)
    {
        // halfLatSpan and halfLonSpan are the half height and half width of the view in map units. 90
        // equals half the 180-pixel height, while halfLonSpan uses half the 240-pixel width.
        // Long arithmetic, as limits times screen sizes can exceed the int range. tileWidth is the
        // tile width in pixels at this latitude (tiles are 300 pixels high).
        this.tileWidth = MapProjection.tileWidthAt(lat);
        if (this.zoom == 6)
        {
            this.halfLatSpan = (int)(MapProjection.xOuter / 1000L * 90 / MapProjection.imageHeight * 1000L);
            this.halfLonSpan = (int)((long)(MapProjection.yOuter >> 1) * this.viewWidth / MapProjection.imageWidth);
            return;
        }
        this.halfLatSpan = (int)(MapProjection.limits[this.zoom] / 100L * 90 / 300L * 100L);
        this.halfLonSpan = (int)((long)(MapProjection.limits[this.zoom] >> 1) * this.viewWidth / this.tileWidth);
    }

    public abstract void onHide();

    public static final short screenXOf(int lon, int west, int zoom, int width)
    {
        // Truncated to short, so the result wraps outside -32768..32767. At zoom 6 the value is
        // ignored and the quadrant's west edge is placed; from 27000000 units on, the terms are
        // scaled down by 100 first to stay in the int range.
        if (zoom == 6)
            return (short)((MapProjection.yMin - west) / 1000 * MapProjection.imageWidth / (MapProjection.yOuter / 1000));
        if (MapProjection.limits[zoom] > 3333333)
            return (short)((lon - west) / 100 * width / (MapProjection.limits[zoom] / 100));
        return (short)((lon - west) * width / MapProjection.limits[zoom]);
    }

    public static final short screenYOf(int lat, int south, int zoom, int height)
    {
        // Larger map values give smaller screen Y, measured from height (tiles are 300 pixels
        // high). At zoom 6 the quadrant's south edge is placed.
        if (zoom == 6)
            return (short)(height - (MapProjection.xMin - south) * (MapProjection.imageHeight / 150) / (MapProjection.xOuter / 150));
        if (MapProjection.limits[zoom] > 3333333)
            return (short)(height - (lat - south) * 3 / (MapProjection.limits[zoom] / 100));
        return (short)(height - (lat - south) * 300 / MapProjection.limits[zoom]);
    }

    /**
     * Returns false and adds nothing if any marker already sits at this latitude and longitude, whatever
     * its kind. Kinds 2 and 3 replace the first marker of the same kind; kinds 0, 1 and 9 remove
     * every earlier one.
     */
    public final boolean addMarker(int lat, int lon, int kind)
    {
        // All marker access locks the vector itself. Monitors are reentrant, so the nested locks
        // in indexOfMarker and removeMarkers do not block.
        synchronized(this.markers)
        {
            int index = indexOfMarker(lat, lon);
            if (index >= 0) return false;
            if ((kind == 2) || (kind == 3))
            {
                for (int j = 0; j < this.markers.size(); j++)
                {
                    if (kind == ((Marker)this.markers.elementAt(j)).kind)
                    {
                        this.markers.removeElementAt(j);
                        break;
                    }
                }
            }
            Marker marker = new Marker(lat, lon, kind);
            marker.image = this.resources.getMapImage(kind);
            marker.screenX = screenXOf(marker.longitude, this.bounds.y2, this.zoom, this.tileWidth);
            marker.screenY = screenYOf(marker.latitude, this.bounds.x2, this.zoom, this.viewHeight);
            switch (kind)
            {
            case 0:
            case 1:
            case 9:
                removeMarkers(kind);
                break;
            }
            this.markers.addElement(marker);
        }
        return true;
    }

    private int indexOfMarker(int lat, int lon)
    {
        synchronized(this.markers)
        {
            for (int i = this.markers.size() - 1; i >= 0; i--)
            {
                Marker marker;
                if (((marker = (Marker)this.markers.elementAt(i)).latitude == lat) && (marker.longitude == lon))
                    return i;
            }
        }
        return -1;
    }

    public final void removeMarkers(int kind)
    {
        synchronized(this.markers)
        {
            for (int i = this.markers.size() - 1; i >= 0; i--)
                if (((Marker)this.markers.elementAt(i)).kind == kind)
                    this.markers.removeElementAt(i);
        }
    }

    public abstract void layoutMarkers();

    public final void refreshMarkers()
    {
        synchronized(this.markers)
        {
            for (int i = this.markers.size() - 1; i >= 0; i--)
            {
                Marker marker;
                // A marker is visible when its latitude is in [x2, x1) and its longitude in [y2, y1). Others
                // get Short.MAX_VALUE as an off-screen mark.
                if (((marker = (Marker)this.markers.elementAt(i)).latitude >= this.bounds.x2) && (marker.latitude < this.bounds.x1) && (marker.longitude >= this.bounds.y2) && (marker.longitude < this.bounds.y1))
                {
                    marker.screenX = screenXOf(marker.longitude, this.bounds.y2, this.zoom, this.tileWidth);
                    marker.screenY = screenYOf(marker.latitude, this.bounds.x2, this.zoom, this.viewHeight);
                }
                else
                {
                    marker.screenX = Short.MAX_VALUE;
                    marker.screenY = Short.MAX_VALUE;
                }
            }
            updateTargetPixels();
        }
    }

    public final void enqueue(RouteRecord request)
    {
        this.loader.queueRequest(request);
    }

    public final void showRouteMap(MeshData route)
    {
        onHide();
        canvas.setCompassVisible(true);
        int startLat = route.originX;
        int startLon = route.originY;
        int endLat = route.endX;
        int endLon = route.endY;
        addMarker(startLat, startLon, 0);
        addMarker(endLat, endLon, 1);
        if (this.followGps)
        {
            setFollowGps(true);
        }
        else
        {
            setFollowGps(false);
            if (this.zoom == MapScale.scaleIndex)
                this.zoom = 3;
            scrollTo(startLat, startLon, false);
        }
    }

    public final void setFollowGps(boolean follow)
    {
        this.followGps = follow;
        // fitZoom reads routeRequest.bounds, so it runs only when a request exists.
        if ((this.followGps) && (AppState.getInstance().routeRequest != null))
            fitZoom();
    }

    public final void fitZoom()
    {
        AppState state = AppState.getInstance();
        Rect routeBounds = state.routeRequest.bounds;
        int north = routeBounds.x1;
        int south = routeBounds.x2;
        int east = routeBounds.y1;
        int west = routeBounds.y2;
        int fits = 0;
        int lonSpan = east - west;
        int latSpan = north - south;
        // first zoom level at which the route bounds fit into the view
        int level;
        // Levels are tried from index 0 upward and the first that fits wins. The X span is checked
        // against viewHeight and the Y span against viewWidth.
        for (level = 0; level < MapScale.scaleIndex; level++)
        {
            int unitsPerPixel = MapProjection.limits[level] / MapProjection.tileWidthAt(routeBounds.centerX());
            int latPixels = latSpan / (MapProjection.limits[level] / 300);
            if ((latPixels <= this.viewHeight) && (lonSpan / unitsPerPixel <= this.viewWidth))
            {
                fits = 1;
                break;
            }
        }
        this.loader.pollQueue();
        this.pin.reset();
        if (fits != 0)
        {
            this.zoom = ((byte)level);
            this.fitFailed = false;
            scrollTo(routeBounds.centerX(), routeBounds.centerY(), true);
        }
        else
        {
            // If no level fits, the last level is kept, fitFailed is set, and the view goes to the
            // route start.
            this.zoom = ((byte)(level - 1));
            this.fitFailed = true;
            scrollTo(state.settings.originX, state.settings.originY, true);
        }
    }

    public abstract void moveViewport(int lat, int lon);

    public final boolean hasTarget()
    {
        return (this.targetX != Integer.MAX_VALUE) && (this.targetY != Integer.MAX_VALUE);
    }

    public final void setTarget(int lat, int lon)
    {
        this.targetX = lat;
        this.targetY = lon;
        updateTargetPixels();
    }

    public final void updateTargetPixels()
    {
        if (hasTarget())
        {
            this.targetScreenX = screenXOf(this.targetY, this.bounds.y2, this.zoom, this.tileWidth);
            this.targetScreenY = screenYOf(this.targetX, this.bounds.x2, this.zoom, this.viewHeight);
        }
    }
}
