package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A frame painted over an item after its content; width is the line thickness, which also sets
 * the item's spacing.
 */
public abstract class Border {

	public int width;

	public abstract void paint(int x, int y, int w, int h, Graphics g);
}
