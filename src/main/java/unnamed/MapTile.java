/*
 * Holds a map tile's grid column, row and type, which the constructor sets, plus pixel bounds,
 * image, offsets, flags and border items.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MapTile {

	public int left;
	public int top;
	public int width;
	public int height;
	public int col;
	public int row;
	public byte type;
	public Image image;
	public int offsetX;
	public int offsetY;
	public short flags;
	public Border[] items;

	public MapTile(int col, int row, byte type) {
		this.col = col;
		this.row = row;
		this.type = type;
	}
}
