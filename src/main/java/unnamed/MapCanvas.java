/*
 * Draws a fixed 240x320 map screen and forwards its key events to the navigation controller. paint
 * runs drawContent in overdraw order: first tiles copied from the map view's cell list, then
 * markers, the compass strip and heading triangle, the animated sprite and the bottom info bar,
 * and last the position menu, command menu or pin. The cells and markers Vectors belong to the
 * MapView too and are locked while read. setMap has to run before the first paint, because
 * drawInfoBar and drawCompass read text and images from the resources it stores. showNotify and
 * hideNotify start and stop the animation, and hideNotify and restoreState set the map view's
 * hidden flag to 1 and back to 0.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapCanvas extends Canvas {
    /**
     * Set only by setMap. Painting needs it because drawInfoBar and drawCompass read text and the
     * compass image from it.
     */
    public ResourceLoader resources;

    public final NavigationController input;

    public final MapView mapView;

    public final MapPin pin;

    public final RouteCommandHandler positionMenu;

    public final CommandMenu commandMenu;

    /**
     * Supplies moveState as the compass image index, targetIndex as the heading in degrees used as
     * a trigTable row, and autoStep, which hides the pin.
     */
    public final Controller tracker;

    public final AnimatedSprite animation;

    public final int width;
    public final int height;

    public Image topBarImage;
    public int labelX;

    public final int bottomY;

    public Image markerImage;
    public Image selectedMarkerImage;
    public static int backgroundColor;
    public static int accentColor;

    static {
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    }

    public boolean compassVisible;

    /**
     * The same Vector object as mapView.cells, holding TileCell entries. drawTiles locks it only
     * while copying.
     */
    public final Vector cells;

    /**
     * Zoom of the first tile seen by the latest drawTiles. Markers and the heading triangle are
     * drawn only while it is below MapScale.scaleIndex.
     */
    private short tileZoom;

    /**
     * The same Vector as mapView.markers, holding Marker entries. An entry with either screen
     * coordinate equal to Short.MAX_VALUE is skipped when drawing.
     */
    public final Vector markers;

    public static String copyright = "\u00A9Tele Atlas, AND";

    /**
     * The moveState whose image compassImage holds, so drawCompass fetches a new image only when
     * moveState changes.
     */
    public int lastHeading = Integer.MIN_VALUE;

    /**
     * The softkey bar spans the full width from originY = height - barHeight down to the bottom
     * edge. The route box has the same size and sits just above it.
     */
    public final int originX;
    public final int originY;
    public final int clipWidth;
    /**
     * Bold font height plus 4, leaving room for text drawn 3 pixels below the bar top. A 16-pixel
     * font gives barHeight 20, originY 300 and a route box from 280 to 300.
     */
    public final int barHeight;
    private final int routeBoxX;
    private final int routeBoxBottom;
    private final int routeBoxWidth;
    private final int routeBoxHeight;
    public final Font smallFont;
    public final Font boldFont;
    public int labelY;
    /**
     * A 40x5 ruler whose 40-pixel width matches the factor 40 in drawInfoBar's scale computation,
     * so the label gives the distance the whole bar spans.
     */
    public final Image scaleBarImage;
    /**
     * Bottom edge of the scale bar: 230 after construction and 245 after restoreState. scaleLabelY
     * is kept 5 above it.
     */
    public int scaleBarY;
    public final int scaleLabelX;
    public int scaleLabelY;
    public int markerSize;
    public int markerHalfSize;
    public Image compassImage;
    /**
     * 361 rows of (x, y) offsets indexed by degree. buildTrigTable fills rows 0 to 359, and row
     * 360 stays (0, 0).
     */
    public short[][] trigTable;

    public boolean infoBarOnly;

    public AppState config = AppState.getInstance();

    /**
     * Order matters here. cells and markers come from the map view, and commandMenu and animation
     * exist before mapView.initialize receives this canvas and the animation. The colours are read
     * last into static fields that every instance shares.
     */
    public MapCanvas(MapPin pin, RouteCommandHandler positionMenu, NavigationController input, MapView mapView, Controller tracker) {
        super();
        this.topBarImage = ResourceLoader.loadImage("/BLUEBAR.png");
        this.setFullScreenMode(true);
        this.input = input;
        this.mapView = mapView;
        this.pin = pin;
        this.positionMenu = positionMenu;
        this.tracker = tracker;
        this.cells = this.mapView.cells;
        this.markers = this.mapView.markers;
        this.width = 240;
        this.height = 320;
        this.smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        this.boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        this.barHeight = this.boldFont.getHeight() + 4;
        this.clipWidth = this.width;
        this.originX = 0;
        this.originY = this.height - this.barHeight;
        this.routeBoxX = this.originX;
        this.routeBoxBottom = this.originY;
        this.routeBoxWidth = this.clipWidth;
        this.routeBoxHeight = this.barHeight;
        this.scaleBarY = 230;
        this.scaleLabelY = this.scaleBarY - 5;
        this.scaleLabelX = this.width - 5;
        // A mutable image starts white. The outline plus the filled segments 0-10 and 20-30 give
        // four alternating 10-pixel blocks in the default black.
        this.scaleBarImage = Image.createImage(40, 5);
        Graphics graphics = this.scaleBarImage.getGraphics();
        graphics.drawRect(0, 0, 39, 4);
        graphics.fillRect(0, 0, 10, 5);
        graphics.fillRect(20, 0, 10, 5);
        this.commandMenu = new CommandMenu(this.input, this.width, this.height);
        this.animation = new AnimatedSprite(this);
        this.mapView.initialize(this, this.animation);
        this.bottomY = this.originY;
        this.labelY = this.bottomY - this.smallFont.getHeight();
        this.labelY = 240 - this.smallFont.getHeight();
        this.compassVisible = true;
        this.buildTrigTable();
        backgroundColor = Labels.theme.getInteger(16).intValue();
        accentColor = Labels.theme.color;
    }

    /**
     * Must run before the first paint. A marker image 14 pixels wide gives markerSize 20 and
     * markerHalfSize 10.
     */
    public final void setMap(ResourceLoader resources) {
        this.resources = resources;
        this.markerImage = resources.getMapImage(8);
        this.markerSize = this.markerImage.getWidth() + 6;
        this.markerHalfSize = this.markerSize / 2;
        this.selectedMarkerImage = resources.getMapImage(14);
        this.animation.setImage(resources);
        this.animation.setPosition(60, 35);
        this.labelX = this.animation.getWidth() + 2;
        this.labelX = 0;
        this.input.initialize(this.commandMenu, resources);
    }

    /**
     * The first paint after showNotify draws only the info bar and clears infoBarOnly. Every later
     * paint draws the full content.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, 240, 55);
        graphics.clipRect(0, 0, this.width, this.height);
        if (this.infoBarOnly) {
            this.drawInfoBar(graphics);
            this.infoBarOnly = false;
        } else {
            this.drawContent(graphics);
            // The navigator overlay goes on top of all content and is drawn only on full paints.
            BaseScreen.navigator.paintOverlay(graphics, this.height);
        }
    }

    /**
     * Order matters because each step overdraws the previous one. Tiles come first, and the position
     * menu, command menu or pin go last so they stay on top.
     */
    private void drawContent(Graphics graphics) {
        this.drawTiles(graphics);
        // Markers are drawn only while the first tile's zoom is below MapScale.scaleIndex.
        if (this.tileZoom < MapScale.scaleIndex) {
            this.drawMarkers(graphics);
        }

        // drawCompass refills y 0 to 55, so it has to follow drawTiles, whose background band
        // starts at 45.
        this.drawCompass(graphics);
        this.animation.paint(graphics);
        this.drawInfoBar(graphics);
        // While input is awaited, the position menu replaces both the command menu and the pin.
        if (this.input.awaitingInput) {
            this.positionMenu.paintItem(0, 0, 0, this.width, graphics);
        } else {
            if (this.commandMenu.open) {
                this.commandMenu.paint(graphics);
            } else {
                this.drawPin(graphics);
            }
        }
    }

    public final void setCompassVisible(boolean compassVisible) {
        this.compassVisible = compassVisible;
        this.repaint();
    }

    /**
     * The tile list is copied under its lock so that drawing does not hold the Vector's monitor
     * while other code changes the list. With a BOTTOM|LEFT anchor each tile offset is its
     * bottom-left corner.
     */
    public final void drawTiles(Graphics graphics) {
        int count;
        TileCell[] tiles;
        synchronized (this.cells) {
            count = this.cells.size();
            tiles = new TileCell[count];
            this.cells.copyInto(tiles);
        }
        // Paints a white map band from y=60 to 240 and a background band from 45 to 60.
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 60, 240, 180);
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 45, 240, 15);
        if (count > 0) {
            // tileZoom comes from the first tile only. With no tiles it keeps its previous
            // value.
            this.tileZoom = tiles[0].zoom;
            // At exactly scaleIndex a solid fill from y=50 goes under the tiles. It reaches into
            // the bottom area, which drawInfoBar repaints later.
            if (this.tileZoom == MapScale.scaleIndex) {
                graphics.setColor(8679679);
                graphics.fillRect(0, 50, 240, 235);
            }
        }

        for (int i = 0; i < count; ++i) {
            if (tiles[i].image != null) {
                // The clip is set for each tile so that no image spills into the top strip or the
                // info bar.
                graphics.setClip(0, 60, 240, 180);
                graphics.drawImage(tiles[i].image, tiles[i].anchorX, tiles[i].anchorY, Graphics.BOTTOM | Graphics.LEFT);
            }

            tiles[i] = null;
        }

        graphics.setClip(0, 0, this.width, this.height);
    }

    public final void drawMarkers(Graphics graphics) {
        // The lock is held for the whole loop, so a thread changing markers waits until all of
        // them are drawn.
        synchronized (this.markers) {
            for (int i = 0; i < this.markers.size(); ++i) {
                Marker marker = (Marker) this.markers.elementAt(i);
                if (marker.screenX != Short.MAX_VALUE && marker.screenY != Short.MAX_VALUE) {
                    // Marker y is relative to the map band, so 60 is added. The anchor centres the
                    // image on the point.
                    graphics.drawImage(marker.image, marker.screenX, marker.screenY + 60, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }

    public final void drawInfoBar(Graphics graphics) {
        StringBuffer buffer = new StringBuffer();
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 240, 240, 80);
        graphics.setFont(this.smallFont);
        graphics.setFont(this.smallFont);
        graphics.setColor(0);
        graphics.drawString(copyright, this.labelX, this.labelY, Graphics.TOP | Graphics.LEFT);
        if (!this.commandMenu.open) {
            graphics.setColor(backgroundColor);
            graphics.fillRect(this.originX, this.originY, this.clipWidth, this.barHeight);
            graphics.setColor(0);
            graphics.setColor(accentColor);
            graphics.setFont(this.boldFont);
            graphics.drawString("Options", this.originX + 2, this.originY + 3, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(this.resources.getText((short) 120), this.width - 2, this.originY + 3, Graphics.TOP | Graphics.RIGHT);
            graphics.setFont(this.smallFont);
        }

        // The integer division runs before the multiply: limits 5000 and tile width 240 give
        // 5000/240 = 20, then 800, and a tile width above the limit gives 0. Coords.distance gets
        // two points on the pin's latitude, scale apart, and its result is formatted for the
        // configured locale.
        int scale = MapProjection.limits[this.mapView.zoom] / MapProjection.tileWidthAt(this.pin.getLatitude()) * 40;
        int lat = this.pin.getLatitude();
        int distance = (int) Coords.distance(0, lat, scale, lat);
        buffer.setLength(0);
        Coords.appendDistance(this.config.localeIndex, distance, buffer);
        // The bar is right-aligned on the screen edge with its bottom at scaleBarY. The label is
        // right-aligned 5 pixels further in and ends 5 pixels higher.
        graphics.drawImage(this.scaleBarImage, this.width - 0, this.scaleBarY, Graphics.BOTTOM | Graphics.RIGHT);
        graphics.setColor(0);
        graphics.drawString(buffer.toString(), this.scaleLabelX - 0, this.scaleLabelY, Graphics.BOTTOM | Graphics.RIGHT);
        // Assumes mapView is a NavigationState. Any other MapView subclass throws
        // ClassCastException here.
        if (((NavigationState) this.mapView).routeVisible) {
            RouteRecord route = ((NavigationState) this.mapView).route;
            graphics.setColor(backgroundColor);
            // The route name box sits directly above the bottom bar, from routeBoxBottom - routeBoxHeight
            // up to routeBoxBottom.
            graphics.fillRect(this.routeBoxX, this.routeBoxBottom - this.routeBoxHeight, this.routeBoxWidth, this.routeBoxHeight);
            graphics.setColor(0);
            graphics.drawRect(this.routeBoxX, this.routeBoxBottom - this.routeBoxHeight, this.routeBoxWidth, this.routeBoxHeight);
            graphics.setColor(accentColor);
            graphics.setFont(this.boldFont);
            // The route name is fitted to the screen width in the bold font before drawing.
            graphics.drawString(Coords.formatText(route.name, this.width, this.boldFont),
                    this.routeBoxX + 2, this.routeBoxBottom - this.routeBoxHeight + 3, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void repaintAnimation() {
        this.repaint(this.animation.getX(), this.animation.getY(), this.animation.getWidth(), this.animation.getHeight());
    }

    public final void drawPin(Graphics graphics) {
        // While autoStep is on, no pin is drawn. A visible route switches to the selected marker
        // image.
        if (this.tracker.autoStep) {
            return;
        }
        if (((NavigationState) this.mapView).routeVisible) {
            graphics.drawImage(this.selectedMarkerImage, this.pin.offsetX, this.pin.offsetY, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        graphics.drawImage(this.markerImage, this.pin.offsetX, this.pin.offsetY, Graphics.HCENTER | Graphics.VCENTER);
    }

    public final void repaintPin() {
        // A pin at (120, 150) with markerSize 20 repaints the rectangle (110, 140, 20, 20).
        this.repaint(this.pin.offsetX - this.markerHalfSize, this.pin.offsetY - this.markerHalfSize,
                this.markerSize, this.markerSize);
    }

    public final void drawCompass(Graphics graphics) {
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, 240, 55);
        // The top bar image needs a target, a pending routeRequest and a visible compass.
        if (this.mapView.hasTarget() && this.config.routeRequest != null && this.compassVisible) {
            graphics.drawImage(this.topBarImage, 0, 0, 0);
        }
        if (this.compassVisible) {
            int heading = this.tracker.moveState;
            if (this.lastHeading != heading) {
                this.compassImage = this.resources.getMapImage(heading);
                this.lastHeading = heading;
            }

            graphics.drawImage(this.compassImage, 20, 0, Graphics.TOP | Graphics.LEFT);
        }

        if (!this.mapView.hasTarget()) {
            return;
        }
        // targetIndex must be a valid trigTable row. For angles 0 to 359 one subtraction of 360
        // keeps each corner in range, so angle 200 gives corners at 200, 50 and 350 degrees.
        int angle = this.tracker.targetIndex;
        if (this.tileZoom < MapScale.scaleIndex) {
            short centerX = this.mapView.targetScreenX;
            // Target coordinates are relative to the map band, so 60 is added to y, the same as
            // for markers.
            int centerY = this.mapView.targetScreenY + 60;
            graphics.setColor(0);
            // The two back corners of the heading triangle sit 150 degrees to either side of its tip.
            int leftAngle = angle + 210;
            int rightAngle = angle + 150;
            if (leftAngle >= 360) {
                leftAngle -= 360;
            }

            if (rightAngle >= 360) {
                rightAngle -= 360;
            }

            graphics.fillTriangle(this.trigTable[angle][0] + centerX, this.trigTable[angle][1] + centerY,
                    this.trigTable[leftAngle][0] + centerX, this.trigTable[leftAngle][1] + centerY,
                    this.trigTable[rightAngle][0] + centerX, this.trigTable[rightAngle][1] + centerY);
        }
    }

    // Approximate x/y offsets for each degree, mirrored into all four quadrants.
    public final void buildTrigTable() {
        // Degree 0 points straight up with radius 18. Each later quadrant is the previous one
        // turned 90 degrees clockwise on screen: 90 gives (18, 0), 180 gives (0, 18) and 270 gives
        // (-18, 0).
        this.trigTable = new short[361][2];
        short x = 0;
        short y = -18;
        int step = 0;

        for (int i = 0; i < 90; ++i) {
            // step first reaches 5 at degree 5 and then every 5 degrees, moving the point one
            // pixel right and one down. Degree 45 gives (9, -9) and degree 89 gives (17, -1), so
            // points between the axes fall inside the 18-pixel circle.
            if (step++ == 5) {
                ++x;
                ++y;
                step = 1;
            }

            this.trigTable[i][0] = x;
            this.trigTable[i][1] = y;
            this.trigTable[i + 90][0] = (short) -y;
            this.trigTable[i + 90][1] = x;
            this.trigTable[i + 180][0] = (short) -x;
            this.trigTable[i + 180][1] = (short) -y;
            this.trigTable[i + 270][0] = y;
            this.trigTable[i + 270][1] = (short) -x;
        }

    }

    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            // These three key codes reach the controller with game action 0 instead of the result
            // of getGameAction.
            case -11:
            case -7:
            case -6:
                this.input.onKey(keyCode, 0);
                return;
            default:
                this.input.onKey(keyCode, this.getGameAction(keyCode));
        }
    }

    public final void keyReleased(int keyCode) {
        // Any key release clears the controller's key state, whichever key it was.
        this.input.clearKey();
    }

    public final void showNotify() {
        if (this.config == null) {
            this.config = AppState.getInstance();
        }

        this.animation.setRunning(true);
        this.compassVisible = true;
        // The next paint then draws only the info bar.
        this.infoBarOnly = true;
    }

    public final void hideNotify() {
        this.mapView.hidden = 1;
        this.animation.setRunning(false);
        // The cursor position is stored in PositionScreen before onHide runs.
        PositionScreen.savedX = this.pin.getLatitude();
        PositionScreen.savedY = this.pin.getLongitude();
        this.mapView.onHide();
    }

    public final void restoreState(boolean visible) {
        this.scaleBarY = 245;
        // Garbage collection is requested before the map view is set to its current zoom again and
        // its markers are laid out.
        System.gc();
        this.mapView.hidden = 0;
        this.mapView.setZoom(this.mapView.zoom, true);
        this.mapView.layoutMarkers();
        this.scaleLabelY = this.scaleBarY - 5;
    }

    public final boolean canShowMenu() {
        return false;
    }
}
