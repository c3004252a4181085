/*
 * Keeps the map's zoom level, viewport and marker list, and turns map coordinates into screen
 * positions for a canvas held in a static field. attach must run before start and before any scale
 * update, since it sets the canvas, the worker and centerOffset; start then runs the loader and
 * the worker on their own threads. Panning, zooming and jumping all end in moveTo, which stores
 * the position in PositionScreen, calls the subclass hooks onViewport and onChanged, and repaints.
 * Markers and the touch anchor keep map coordinates plus cached screen positions from computeDelta
 * and computeTarget, which rebuildMarkers refreshes.
 */
package unnamed;

import java.util.Vector;

public abstract class MapController {
	/**
	 * Integer.MAX_VALUE in touchX or touchY means no anchor is set; hasAnchor tests for it.
	 */
	private int touchX;
	private int touchY;
	public short cursorX;
	public short cursorY;
	public final MapViewport model;
	public final Bounds viewport;
	public static MapCanvas canvas;
	private AnimatedSprite worker;
	public ResourceLoader strings;
	public MapLoader loader;
	public final Vector pieces;
	public byte level;
	public int speed;
	public int offset;
	public short scale;
	public final int screenHeight;
	public final int screenWidth;
	private int centerOffset;
	public SettingsScreen cursor;
	public short zoom;
	private byte lastLevel;
	/**
	 * Holds Marker objects; every method that reads or changes it locks on the vector itself.
	 */
	public Vector markers;

	public abstract void onEvent(TileCell marker);

	public abstract void onViewport(int dx, int dy);

	public abstract void onChanged();

	public abstract void onUpdate();

	public MapController(MapViewport model, Bounds viewport, Vector pieces) {
		this.touchX = 2147483647;
		this.touchY = 2147483647;
		this.lastLevel = -1;
		this.model = model;
		this.viewport = viewport;
		this.level = 5;
		this.pieces = pieces;
		this.markers = new Vector();
		this.zoom = 1;
		this.screenWidth = 176;
		this.screenHeight = 220;
	}

	public final void start(ResourceLoader strings) {
		this.strings = strings;
		// Only the second thread, the worker, is lowered to priority 1; the loader keeps the
		// default priority.
		Thread thread;
		(thread = new Thread(this.loader)).start();
		(thread = new Thread(this.worker)).start();
		thread.setPriority(1);
	}

	public final void attach(MapCanvas map, AnimatedSprite worker) {
		MapController.canvas = map;
		// Parsed as (screenHeight - barHeight) >> 1. With a bar 20 high this gives 100, half the
		// map area, which updateScale uses for speed.
		this.centerOffset = this.screenHeight - canvas.barHeight >> 1;
		this.worker = worker;
	}

	public final void refreshCanvas() {
		this.canvas.repaint();
	}

	public final void toggleCursor() {
		this.canvas.setVisible(!this.canvas.visible);
	}

	public final Waypoint buildPanel(boolean useModel) {
		int latitude;
		int longitude;
		if (useModel) {
			longitude = this.model.toLongitude();
			latitude = this.model.toLatitude();
		} else {
			longitude = this.getViewX();
			latitude = this.getViewY();
		}
		return new Waypoint(this.strings.getString((short)186), this.strings.getString((short)186), longitude, latitude, (short)-1);
	}

	public final int getViewX() {
		return this.viewport.centerX();
	}

	public final int getViewY() {
		return this.viewport.centerY();
	}

	public final void centerView() {
		this.moveTo(this.model.toLongitude(), this.model.toLatitude(), true, false);
		this.model.resetPosition();
	}

	public final void pan(int dx, int dy, boolean modelMove) {
		// The model gets first chance at the move; only when it refuses, or modelMove is false,
		// does the viewport pan, and otherwise only the marker is repainted.
		if (!modelMove || !this.model.move(dx, dy)) {
			int panDx = 0;
			int panDy = 0;
			if (this.level < 6) {
				if (dy != 0) {
					// Below level 6 a vertical step is a fixed share of the level's span,
					// limits[level] / 300, and a horizontal step divides the span by the tile
					// width at the new longitude.
					panDx = MapProjection.limits[this.level] / 300 * dy;
				}
				panDy = MapProjection.limits[this.level] / MapProjection.tileWidthAt(this.viewport.centerX() + panDx) * dx;
			} else {
				if (dy != 0) {
					panDx = MapProjection.xOuter / MapProjection.xSize * dy;
				}
				panDy = MapProjection.yOuter / MapProjection.ySize * dx;
			}
			this.moveTo(this.viewport.centerX() + panDx, this.viewport.centerY() + panDy, true, true);
		} else {
			this.canvas.repaintMarker();
		}
	}

	public final void moveTo(int longitude, int latitude, boolean notifyChange, boolean keepLevel) {
		// The position is recorded before projection, so it is stored even when advanceState
		// returns a negative result.
		PositionScreen.savedX = longitude;
		PositionScreen.savedY = latitude;
		if (MapProjection.advanceState(longitude, latitude) >= 0) {
			if (this.level == 6) {
				System.out.println("PAN");
				this.onUpdate();
			}
		} else if (this.level == 6) {
			System.out.println("BEFORE");
		}
		this.onViewport(longitude, latitude);
		if (notifyChange) {
			this.onChanged();
			this.canvas.repaint();
		}
	}

	public final void setLevel(byte zoomLevel, boolean keepViewport) {
		this.level = zoomLevel;
		// Pending loader requests are taken first and the scale is recomputed for the new level
		// before moving, so the move uses the new level's speed and offset.
		if (keepViewport) {
			this.loader.pollQueue();
			this.model.resetPosition();
			this.updateScale(this.viewport.centerX());
			this.moveTo(this.viewport.centerX(), this.viewport.centerY(), true, false);
		}
	}

	public final void zoomStep(boolean zoomOut) {
		int newLevel = this.level;
		// Zooming in from level 5 does not go to level 6; it stores the model position and hands
		// event 28 to the settings screen instead.
		if (!zoomOut && newLevel == 5) {
			PositionScreen.savedX = this.model.toLongitude();
			PositionScreen.savedY = this.model.toLatitude();
			this.cursor.notifyDispatch(true, 28);
			return;
		}
		// Levels are clamped to 0 to 6, so zooming out at 0 or in at 6 leaves newLevel equal and
		// nothing happens.
		if (zoomOut && this.level > 0) {
			--newLevel;
		} else if (!zoomOut && this.level < 6) {
			++newLevel;
		}
		if (newLevel != this.level) {
			this.onViewport(this.model.toLongitude(), this.model.toLatitude());
			this.setLevel((byte)newLevel, true);
		}
	}

	public final void startWorker() {
		this.worker.setActive(true);
	}

	public final void stopWorker() {
		this.worker.setActive(false);
	}

	// Converts a map coordinate into a vertical screen position for the given zoom level.
	public static final short computeDelta(int value, int origin, int zoomLevel, int size) {
		short result;
		if (zoomLevel == 6) {
			result = (short)((MapProjection.yOrigin - origin) / 1000 * MapProjection.ySize / (MapProjection.yOuter / 1000));
		} else if (MapProjection.limits[zoomLevel] > 3333333) {
			result = (short)((value - origin) / 100 * size / (MapProjection.limits[zoomLevel] / 100));
		} else {
			result = (short)((value - origin) * size / MapProjection.limits[zoomLevel]);
		}
		return result;
	}

	// Converts a map coordinate into a horizontal screen position for the given zoom level.
	public static final short computeTarget(int value, int origin, int zoomLevel, int size) {
		short result;
		if (zoomLevel == 6) {
			result = (short)(size - (MapProjection.xOrigin - origin) * (MapProjection.xSize / 150) / (MapProjection.xOuter / 150));
		} else if (MapProjection.limits[zoomLevel] > 3333333) {
			// Measured up from size: span 3,000,000, distance 1,500,000, size 220 gives 220 - 150
			// = 70, and half the bar height is then subtracted.
			result = (short)(size - (value - origin) * 3 / (MapProjection.limits[zoomLevel] / 100));
		} else {
			result = (short)(size - (value - origin) * 300 / MapProjection.limits[zoomLevel]);
		}
		return (short)(result - (canvas.barHeight >> 1));
	}

	public final void updateScale(int longitude) {
		short newScale;
		// lastLevel starts at -1, so the first call always computes; later calls return early
		// unless the tile width or the level changed.
		if ((newScale = MapProjection.tileWidthAt(longitude)) == this.scale && this.level == this.lastLevel) {
			return;
		}
		this.lastLevel = this.level;
		this.scale = newScale;
		if (this.level < 6) {
			this.speed = (int)(MapProjection.limits[this.level] / 100L * this.centerOffset / 300L * 100L);
			this.offset = (int)((long)(MapProjection.limits[this.level] >> 1) * this.screenWidth / this.scale);
		} else {
			this.speed = (int)(MapProjection.xOuter / 1000L * this.centerOffset / MapProjection.xSize * 1000L);
			this.offset = (int)((long)(MapProjection.yOuter >> 1) * this.screenWidth / MapProjection.ySize);
		}
	}

	public final boolean addMarker(int x, int y, int kind) {
		synchronized (this.markers) {
			int index;
			// A marker at exactly the same coordinates is refused and false is returned, whatever
			// its kind.
			if ((index = this.indexOf(x, y)) >= 0) {
				return false;
			}
			Marker marker;
			(marker = new Marker(x, y, kind)).icon = this.strings.getIcon(kind);
			marker.screenY = MapController.computeDelta(marker.y, this.viewport.maxY, this.level, this.scale);
			marker.screenX = MapController.computeTarget(marker.x, this.viewport.maxX, this.level, this.screenHeight);
			// Kinds 0, 1 and 9 allow one marker each: older markers of that kind are removed
			// before the new one is added.
			switch (kind) {
				case 0:
				case 1:
				case 9:
					this.removeMarkers(kind);
					break;
				default:
					break;
			}
			this.markers.addElement(marker);
			return true;
		}
	}

	private int indexOf(int longitude, int latitude) {
		synchronized (this.markers) {
			int i = this.markers.size() - 1;
			while (i >= 0) {
				Marker marker = (Marker)this.markers.elementAt(i);
				if (marker.x == longitude && marker.y == latitude) {
					return i;
				}
				--i;
			}
			return -1;
		}
	}

	public final void removeMarkers(int kind) {
		// Walks backwards so removing an element does not shift the indices still to visit.
		synchronized (this.markers) {
			int i = this.markers.size() - 1;
			while (i >= 0) {
				if (((Marker)this.markers.elementAt(i)).kind == kind) {
					this.markers.removeElementAt(i);
				}
				--i;
			}
		}
	}

	public final void rebuildMarkers() {
		synchronized (this.markers) {
			int i = this.markers.size() - 1;
			while (i >= 0) {
				Marker marker;
				// Only markers with x in [maxX, minX) and y in [maxY, minY) get screen
				// coordinates; every other marker is parked at Short.MAX_VALUE.
				if ((marker = (Marker)this.markers.elementAt(i)).x >= this.viewport.maxX && marker.x < this.viewport.minX && marker.y >= this.viewport.maxY && marker.y < this.viewport.minY) {
					marker.screenY = MapController.computeDelta(marker.y, this.viewport.maxY, this.level, this.scale);
					marker.screenX = MapController.computeTarget(marker.x, this.viewport.maxX, this.level, this.screenHeight);
				} else {
					marker.screenY = Short.MAX_VALUE;
					marker.screenX = Short.MAX_VALUE;
				}
				--i;
			}
			// The anchor is recomputed along with the markers, so it follows the same viewport and
			// level.
			this.updateAnchor();
		}
	}

	public final void forward(RouteRecord routeRecord) {
		this.loader.queueRequest(routeRecord);
	}

	public final void jumpTo(MeshData meshData) {
		this.onUpdate();
		this.canvas.setVisible(true);
		this.addMarker(meshData.toLatitude, meshData.fromLatitude, 0);
		this.addMarker(meshData.endX, meshData.endY, 1);
		// Level 6 is replaced by level 3 directly, without setLevel, before the move.
		if (this.level == 6) {
			this.level = 3;
		}
		this.moveTo(meshData.toLatitude, meshData.fromLatitude, true, false);
	}

	public final boolean hasAnchor() {
		return this.touchX != 2147483647 && this.touchY != 2147483647;
	}

	public final void setAnchor(int x, int y) {
		this.touchX = x;
		this.touchY = y;
		this.updateAnchor();
	}

	public final void updateAnchor() {
		// The cursor is cached from the anchor's map coordinates and stays unchanged while no
		// anchor is set.
		if (this.hasAnchor()) {
			this.cursorX = MapController.computeDelta(this.touchY, this.viewport.maxY, this.level, this.scale);
			this.cursorY = MapController.computeTarget(this.touchX, this.viewport.maxX, this.level, this.screenHeight);
		}
	}
}
