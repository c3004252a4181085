package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A pin on the map (route start/end, selected place...): its map position, its kind and where it
 * was last drawn on the map band.
 */
public final class Marker {

	/** Map position (MC2 units). */
	public final int latitude;
	public final int longitude;
	public final int kind;
	public Image image;
	/** Position in the map band; Short.MAX_VALUE while the pin is off screen. */
	public short screenX;
	public short screenY;

	public Marker(int latitude, int longitude, int kind) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.kind = kind;
	}
}
