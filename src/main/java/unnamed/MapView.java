package unnamed;

import java.util.Vector;

public abstract class MapView
{
    /**
     * Static, so every MapView shares the last canvas passed to initialize.
     */
    public static MapCanvas display;
    public final Viewport model;
    public final Rect viewport;
    public final int viewWidth;
    public final int viewHeight;
    public Vector markers;
    public short gridStep;
    public short iconSize;
    public final Vector layers;
    public MapLoader storage;
    public ResourceLoader tiles;
    public MapScreen menu;
    public int offsetX;
    public int offsetY;
    public byte zoom;
    public boolean followGps;
    private AnimatedSprite iconLoader;
    /**
     * Integer.MAX_VALUE in both fields means there is no target. hasTarget tests for it, and
     * updateTargetPixels does nothing until setTarget runs.
     */
    public int targetX = Integer.MAX_VALUE;
    public int targetY = Integer.MAX_VALUE;
    public short targetScreenX;
    public short targetScreenY;
    public boolean fitFailed;

    public MapView(Viewport parama, Rect parami, Vector paramVector)
    {
        this.model = parama;
        this.viewport = parami;
        this.zoom = 5;
        this.layers = paramVector;
        this.markers = new Vector();
        this.gridStep = 1;
        this.viewWidth = 240;
        this.viewHeight = 180;
    }

    /**
     * initialize must run first, because the icon thread runs the loader set there. Its lowest
     * priority is applied only after it starts.
     */
    public void start2(ResourceLoader paramf)
    {
        this.tiles = paramf;
        Thread localThread;
        (localThread = new Thread(this.iconLoader, "MapIcon")).start();
        localThread.setPriority(1);

        if (AppState.getInstance().scale == 0)
            this.followGps = true;
        new Thread(this.storage, "MapStorage").start();
    }

    public abstract void handleKey(Marker paramj);

    public final void initialize(MapCanvas paramAp, AnimatedSprite paramr)
    {
        display = paramAp;
        this.iconLoader = paramr;
    }

    public final void repaintMap()
    {
        display.repaint();
    }

    public final void toggleMenu()
    {
        display.setCompassVisible(!display.compassVisible);
    }

    /**
     * The cursor marks the model target when true and the viewport centre otherwise. The Y value
     * feeds tileToX and the X value feeds tileToY.
     */
    public final Cursor createCursor(boolean paramBoolean)
    {
        int i;
        int j;
        if (paramBoolean)
        {
            i = this.model.getTargetY();
            j = this.model.getTargetX();
        }
        else
        {
            i = getViewportX();
            j = getViewportY();
        }
        int k = i;
        int l = j;
        return new Cursor(this.tiles.getText((short) 186), this.tiles.getText((short) 186), k, l, (short) -1);
    }

    public final int getViewportX()
    {
        return this.viewport.centerX();
    }

    public final int getViewportY()
    {
        return this.viewport.centerY();
    }

    public final void centerOnPlayer()
    {
        scrollTo(this.model.getTargetY(), this.model.getTargetX(), true);
        this.model.reset();
    }

    public final void moveCursor(int paramInt1, int paramInt2, boolean paramBoolean)
    {
        // If the flag is set and the model accepts the move, only the pin repaints and the view
        // stays put.
        if ((paramBoolean) && (this.model.moveBy(paramInt1, paramInt2)))
        {
            display.repaintPin();
            return;
        }
        // One step is one pixel at this zoom: limits[zoom] units per 300 pixels of latitude, and
        // per tile width (indexFor) of longitude. paramInt2 moves X and paramInt1 moves Y.
        int dx = (this.zoom < 6) ? Motion.limits[this.zoom] / 300 * paramInt2 : Motion.xOuter / Motion.sizeG * paramInt2;
        int dy = (this.zoom < 6) ? Motion.limits[this.zoom] / Motion.indexFor(getViewportX() + dx) * paramInt1 : Motion.yOuter / Motion.sizeH * paramInt1;
        scrollTo(getViewportX() + dx, getViewportY() + dy, true);
    }

    public final void scrollTo(int paramInt1, int paramInt2, boolean paramBoolean)
    {
        moveViewport(paramInt1, paramInt2);
        if (paramBoolean)
        {
            layoutMarkers();
            display.repaint();
        }
    }

    public final void setZoom(byte paramByte, boolean paramBoolean)
    {
        this.zoom = paramByte;
        // A full change drops queued storage work and model state, then re-scrolls to the current
        // centre so markers are placed at the new scale.
        if (paramBoolean)
        {
            this.storage.pollQueue();
            this.model.reset();
            updateScale(getViewportX());
            scrollTo(getViewportX(), getViewportY(), true);
        }
    }

    public final void zoomStep(boolean paramBoolean)
    {
        byte b = this.zoom;
        // Zooming out from scaleIndex - 1 never reaches scaleIndex here. The target position is
        // stored in PositionScreen and the screen exits instead.
        if ((!paramBoolean) && (this.zoom == MapScale.scaleIndex - 1))
        {
            PositionScreen.savedX = this.model.getTargetY();
            PositionScreen.savedY = this.model.getTargetX();

            this.menu.exitScreen(true, 27);
            return;
        }
        if ((paramBoolean) && (this.zoom > 0))
            b = (byte)(b - 1);
        else if ((!paramBoolean) && (this.zoom < MapScale.scaleIndex))
            b = (byte)(b + 1);
        if (b != this.zoom)
        {
            // Moving to the target first makes setZoom re-centre on the target rather than on the
            // old centre.
            moveViewport(this.model.getTargetY(), this.model.getTargetX());
            setZoom(b, true);
        }
    }

    public final void startTracking()
    {
        this.iconLoader.setActive(true);
    }

    public final void stopTracking()
    {
        this.iconLoader.setActive(false);
    }

    public final void updateScale(int paramInt)
    {
        // offsetX and offsetY are the half height and half width of the view in map units. 90
        // equals half the 180-pixel height, while offsetY uses half the 240-pixel width.
        // Long arithmetic, as limits times screen sizes can exceed the int range. iconSize is the
        // tile width in pixels at this latitude (tiles are 300 pixels high).
        this.iconSize = Motion.indexFor(paramInt);
        if (this.zoom == 6)
        {
            this.offsetX = (int)(Motion.xOuter / 1000L * 90 / Motion.sizeG * 1000L);
            this.offsetY = (int)((long)(Motion.yOuter >> 1) * this.viewWidth / Motion.sizeH);
            return;
        }
        this.offsetX = (int)(Motion.limits[this.zoom] / 100L * 90 / 300L * 100L);
        this.offsetY = (int)((long)(Motion.limits[this.zoom] >> 1) * this.viewWidth / this.iconSize);
    }

    public abstract void onHide();

    public static final short screenXOf(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
    {
        // Truncated to short, so the result wraps outside -32768..32767. At zoom 6 the value is
        // ignored and the quadrant's west edge is placed; from 27000000 units on, the terms are
        // scaled down by 100 first to stay in the int range.
        if (paramInt3 == 6)
            return (short)((Motion.yMin - paramInt2) / 1000 * Motion.sizeH / (Motion.yOuter / 1000));
        if (Motion.limits[paramInt3] > 3333333)
            return (short)((paramInt1 - paramInt2) / 100 * paramInt4 / (Motion.limits[paramInt3] / 100));
        return (short)((paramInt1 - paramInt2) * paramInt4 / Motion.limits[paramInt3]);
    }

    public static final short screenYOf(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
    {
        int i = 0;
        // Larger map values give smaller screen Y, measured from paramInt4 (tiles are 300 pixels
        // high). At zoom 6 the quadrant's south edge is placed.
        if (paramInt3 == 6)
            return (short)(paramInt4 - (Motion.xMin - paramInt2) * (Motion.sizeG / 150) / (Motion.xOuter / 150));
        if (Motion.limits[paramInt3] > 3333333)
            return (short)(paramInt4 - (paramInt1 - paramInt2) * 3 / (Motion.limits[paramInt3] / 100));
        short s = (short)(paramInt4 - (paramInt1 - paramInt2) * 300 / Motion.limits[paramInt3]);
        return s;
    }

    /**
     * Returns false and adds nothing if any marker already sits at this row and column, whatever
     * its kind. Kinds 2 and 3 replace the first marker of the same kind; kinds 0, 1 and 9 remove
     * every earlier one.
     */
    public final boolean addMarker(int paramInt1, int paramInt2, int paramInt3)
    {
        // All marker access locks the vector itself. Monitors are reentrant, so the nested locks
        // in indexOfMarker and removeMarkers do not block.
        synchronized(this.markers)
        {
            int i = indexOfMarker(paramInt1, paramInt2);
            if (i >= 0) return false;
            if ((paramInt3 == 2) || (paramInt3 == 3))
            {
                for (int j = 0; j < this.markers.size(); j++)
                {
                    if (paramInt3 == ((Marker2)this.markers.elementAt(j)).kind)
                    {
                        this.markers.removeElementAt(j);
                        break;
                    }
                }
            }
            Marker2 localI;
            (localI = new Marker2(paramInt1, paramInt2, paramInt3)).image = this.tiles.getMapImage(paramInt3);
            localI.screenX = screenXOf(localI.col, this.viewport.y2, this.zoom, this.iconSize);
            localI.screenY = screenYOf(localI.row, this.viewport.x2, this.zoom, this.viewHeight);
            switch (paramInt3)
            {
            case 0:
            case 1:
            case 9:
                removeMarkers(paramInt3);
                break;
            }
            this.markers.addElement(localI);
        }
        return true;
    }

    private int indexOfMarker(int paramInt1, int paramInt2)
    {
        synchronized(this.markers)
        {
            for (int i = this.markers.size() - 1; i >= 0; i--)
            {
                Marker2 localI;
                if (((localI = (Marker2)this.markers.elementAt(i)).row == paramInt1) && (localI.col == paramInt2))
                    return i;
            }
        }
        return -1;
    }

    public final void removeMarkers(int paramInt)
    {
        synchronized(this.markers)
        {
            for (int i = this.markers.size() - 1; i >= 0; i--)
                if (((Marker2)this.markers.elementAt(i)).kind == paramInt)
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
                Marker2 localI;
                // A marker is visible when its row is in [x2, x1) and its col in [y2, y1). Others
                // get 32767 as an off-screen mark.
                if (((localI = (Marker2)this.markers.elementAt(i)).row >= this.viewport.x2) && (localI.row < this.viewport.x1) && (localI.col >= this.viewport.y2) && (localI.col < this.viewport.y1))
                {
                    localI.screenX = screenXOf(localI.col, this.viewport.y2, this.zoom, this.iconSize);
                    localI.screenY = screenYOf(localI.row, this.viewport.x2, this.zoom, this.viewHeight);
                }
                else
                {
                    localI.screenX = 32767;
                    localI.screenY = 32767;
                }
            }
            updateTargetPixels();
        }
    }

    public final void enqueue(RouteRecord paramI)
    {
        this.storage.queueRequest(paramI);
    }

    public final void onSelect(MeshData paramE)
    {
        onHide();
        display.setCompassVisible(true);
        int i = paramE.originX;
        int j = paramE.originY;
        int k = paramE.endX;
        int l = paramE.endY;
        addMarker(i, j, 0);
        addMarker(k, l, 1);
        if (this.followGps)
        {
            setFollowGps(true);
        }
        else
        {
            setFollowGps(false);
            if (this.zoom == MapScale.scaleIndex)
                this.zoom = 3;
            scrollTo(i, j, false);
        }
    }

    public final void setFollowGps(boolean paramBoolean)
    {
        this.followGps = paramBoolean;
        // fitZoom reads routeRequest.bounds, so it runs only when a request exists.
        if ((this.followGps) && (AppState.getInstance().routeRequest != null))
            fitZoom();
    }

    public final void fitZoom()
    {
        Rect localRect;
        AppState localE = AppState.getInstance();
        int i = (localRect = localE.routeRequest.track).x1;
        int j = localRect.x2;
        int k = localRect.y1;
        int l = localRect.y2;
        int i1 = 0;
        int i2 = 0;
        int i3 = k - l;
        int i4 = i - j;
        // first zoom level at which the route bounds fit into the view
        int i5;
        // Levels are tried from index 0 upward and the first that fits wins. The X span is checked
        // against viewHeight and the Y span against viewWidth.
        for (i5 = i1; i5 < MapScale.scaleIndex; i5++)
        {
            int i6 = Motion.limits[i5] / Motion.indexFor(localRect.centerX());
            int i7 = i4 / (Motion.limits[i5] / 300);
            if ((i7 <= this.viewHeight) && (i3 / i6 <= this.viewWidth))
            {
                i2 = 1;
                break;
            }
        }
        this.storage.pollQueue();
        this.model.reset();
        if (i2 != 0)
        {
            this.zoom = ((byte)i5);
            this.fitFailed = false;
            scrollTo(localRect.centerX(), localRect.centerY(), true);
        }
        else
        {
            // If no level fits, the last level is kept, fitFailed is set, and the view goes to the
            // route start.
            this.zoom = ((byte)(i5 - 1));
            this.fitFailed = true;
            scrollTo(localE.settings.originX, localE.settings.originY, true);
        }
    }

    public abstract void moveViewport(int paramInt1, int paramInt2);

    public final boolean hasTarget()
    {
        return (this.targetX != 2147483647) && (this.targetY != 2147483647);
    }

    public final void setTarget(int paramInt1, int paramInt2)
    {
        this.targetX = paramInt1;
        this.targetY = paramInt2;
        updateTargetPixels();
    }

    public final void updateTargetPixels()
    {
        if (hasTarget())
        {
            this.targetScreenX = screenXOf(this.targetY, this.viewport.y2, this.zoom, this.iconSize);
            this.targetScreenY = screenYOf(this.targetX, this.viewport.x2, this.zoom, this.viewHeight);
        }
    }
}
