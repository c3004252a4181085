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
    public StorageWorker storage;
    public ResourceLoader tiles;
    public ProgressScreen menu;
    public int offsetX;
    public int offsetY;
    public byte zoom;
    public boolean followGps;
    private IconLoader iconLoader;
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

        if (RouteSession.getInstance().scale == 0)
            this.followGps = true;
        new Thread(this.storage, "MapStorage").start();
    }

    public abstract void handleKey(MapTile paramj);

    public final void initialize(MapCanvas paramAp, IconLoader paramr)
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
        int k = Coords.tileToX(i, ZoomLevels.stepsFromIndex(0), ZoomLevels.scaleStep);
        int l = Coords.tileToY(j, ZoomLevels.stepsToIndex(0), ZoomLevels.scaleStep);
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
        // Below scaleIndex, this cast works only if this object is a NavigationState.
        if (this.zoom < ZoomLevels.scaleIndex)
            ((NavigationState)this).moveTo(this.model.offsetX, this.model.offsetY);
        // If the flag is set and the model accepts the move, only the pin repaints and the view
        // stays put.
        if ((paramBoolean) && (this.model.moveBy(paramInt1, paramInt2)))
        {
            display.repaintPin();
            return;
        }
        // Multiplies before dividing to keep integer precision. If stepsFromIndex(0) is 16 and 4
        // at this zoom, one step moves 4 units. paramInt2 moves X and paramInt1 moves Y.
        scrollTo(getViewportX() + ZoomLevels.stepsFromIndex(0) * paramInt2 / ZoomLevels.stepsFromIndex(this.zoom), getViewportY() + ZoomLevels.stepsToIndex(0) * paramInt1 / ZoomLevels.stepsToIndex(this.zoom), true);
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
            this.storage.flush();
            this.model.reset();
            updateScale(getViewportX());
            scrollTo(getViewportX(), getViewportY(), true);
            if (this.zoom < ZoomLevels.scaleIndex)
                ((NavigationState)this).moveTo(this.model.offsetX, this.model.offsetY);
        }
    }

    public final void zoomStep(boolean paramBoolean)
    {
        byte b = this.zoom;
        // Zooming out from scaleIndex - 1 never reaches scaleIndex here. The target position is
        // stored in Position and the screen exits instead.
        if ((!paramBoolean) && (this.zoom == ZoomLevels.scaleIndex - 1))
        {
            Position.x = Coords.tileToX(this.model.getTargetY(), ZoomLevels.stepsFromIndex(0), ZoomLevels.scaleStep);
            Position.y = Coords.tileToY(this.model.getTargetX(), ZoomLevels.stepsToIndex(0), ZoomLevels.scaleStep);

            this.menu.exitScreen(true, 27);
            return;
        }
        if ((paramBoolean) && (this.zoom > 0))
            b = (byte)(b - 1);
        else if ((!paramBoolean) && (this.zoom < ZoomLevels.scaleIndex))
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
        this.iconLoader.setTracking(true);
    }

    public final void stopTracking()
    {
        this.iconLoader.setTracking(false);
    }

    public final void updateScale(int paramInt)
    {
        // The ratio is divided first, so it truncates: 16 / 4 gives offsetX = 90 * 4 = 360. 90
        // equals half the 180-pixel height, while offsetY uses half the 240-pixel width.
        this.offsetX = (90 * (ZoomLevels.stepsFromIndex(0) / ZoomLevels.stepsFromIndex(this.zoom)));
        this.offsetY = ((this.viewWidth >> 1) * (ZoomLevels.stepsToIndex(0) / ZoomLevels.stepsToIndex(this.zoom)));
    }

    public abstract void onHide();

    public static final short screenXOf(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
    {
        // Truncated to short, so the result wraps outside -32768..32767.
        return (short)((paramInt1 - paramInt2) * ZoomLevels.stepsToIndex(paramInt3) / ZoomLevels.stepsToIndex(0));
    }

    public static final short screenYOf(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
    {
        int i = 0;
        // Larger map values give smaller screen Y, measured from paramInt4, and the result is then
        // shifted by 30.
        short s = (short)(paramInt4 - (paramInt1 - paramInt2) * ZoomLevels.stepsFromIndex(paramInt3) / ZoomLevels.stepsFromIndex(0));
        return (short)(s + 30);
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
                    if (paramInt3 == ((Marker)this.markers.elementAt(j)).kind)
                    {
                        this.markers.removeElementAt(j);
                        break;
                    }
                }
            }
            Marker localI;
            (localI = new Marker(paramInt1, paramInt2, paramInt3)).image = this.tiles.getMapImage(paramInt3);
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
                Marker localI;
                if (((localI = (Marker)this.markers.elementAt(i)).row == paramInt1) && (localI.col == paramInt2))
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
                if (((Marker)this.markers.elementAt(i)).kind == paramInt)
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
                Marker localI;
                // A marker is visible when its row is in [x2, x1) and its col in [y2, y1). Others
                // get 32767 as an off-screen mark.
                if (((localI = (Marker)this.markers.elementAt(i)).row >= this.viewport.x2) && (localI.row < this.viewport.x1) && (localI.col >= this.viewport.y2) && (localI.col < this.viewport.y1))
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

    public final void enqueue(Account2 paramI)
    {
        this.storage.enqueue(paramI);
    }

    public final void onSelect(Preferences paramE)
    {
        onHide();
        display.setCompassVisible(true);
        int i = paramE.startX;
        int j = paramE.startY;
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
            if (this.zoom == ZoomLevels.scaleIndex)
                this.zoom = 3;
            scrollTo(i, j, false);
        }
    }

    public final void setFollowGps(boolean paramBoolean)
    {
        this.followGps = paramBoolean;
        // fitZoom reads routeRequest.bounds, so it runs only when a request exists.
        if ((this.followGps) && (RouteSession.getInstance().routeRequest != null))
            fitZoom();
    }

    public final void fitZoom()
    {
        Rect localRect;
        RouteSession localE = RouteSession.getInstance();
        int i = Coords.pixelToX((localRect = localE.routeRequest.bounds).x1, ZoomLevels.stepsFromIndex(0), ZoomLevels.scaleStep);
        int j = Coords.pixelToX(localRect.x2, ZoomLevels.stepsFromIndex(0), ZoomLevels.scaleStep);
        int k = Coords.pixelToY(localRect.y1, ZoomLevels.stepsToIndex(0), ZoomLevels.scaleStep);
        int l = Coords.pixelToY(localRect.y2, ZoomLevels.stepsToIndex(0), ZoomLevels.scaleStep);
        int i1 = 0;
        int i2 = 0;
        int i3 = k - l;
        int i4 = i - j;
        // first zoom level at which the route bounds fit into the view
        int i5;
        // Levels are tried from index 0 upward and the first that fits wins. The X span is checked
        // against viewHeight and the Y span against viewWidth.
        for (i5 = i1; i5 < ZoomLevels.history.count(); i5++)
        {
            int i6 = ZoomLevels.stepsToIndex(0) / ZoomLevels.stepsToIndex(i5);
            int i7 = i4 / (ZoomLevels.stepsFromIndex(0) / ZoomLevels.stepsFromIndex(i5));
            if ((i7 <= this.viewHeight) && (i3 / i6 <= this.viewWidth))
            {
                i2 = 1;
                break;
            }
        }
        this.storage.flush();
        this.model.reset();
        if (i2 != 0)
        {
            this.zoom = ((byte)i5);
            this.fitFailed = false;
            scrollTo(Coords.pixelToX(localRect.centerX(), ZoomLevels.stepsFromIndex(0), ZoomLevels.scaleStep), Coords.pixelToY(localRect.centerY(), ZoomLevels.stepsToIndex(0), ZoomLevels.scaleStep), true);
        }
        else
        {
            // If no level fits, the last level is kept, fitFailed is set, and the view goes to the
            // route start.
            this.zoom = ((byte)(i5 - 1));
            this.fitFailed = true;
            scrollTo(localE.settings.startX, localE.settings.startY, true);
        }
    }

    public abstract void moveViewport(int paramInt1, int paramInt2);

    public final boolean hasTarget()
    {
        return (this.targetX != 2147483647) && (this.targetY != 2147483647);
    }

    public final void setTarget(int paramInt1, int paramInt2)
    {
        this.targetX = Coords.pixelToX(paramInt1, ZoomLevels.stepsFromIndex(0), ZoomLevels.scaleStep);
        this.targetY = Coords.pixelToY(paramInt2, ZoomLevels.stepsToIndex(0), ZoomLevels.scaleStep);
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
