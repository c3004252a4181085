/*
 * Fills a rectangle with one fixed colour, one pixel past the given width and height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ColorScheme extends Component {

	private final int color;

	public ColorScheme(int c) {
		this.color = c;
	}

	public final void paint(int x, int y, int w, int h, Graphics grx) {
		grx.setColor(color);
		grx.fillRect(x, y, w + 1, h + 1);
	}
}
