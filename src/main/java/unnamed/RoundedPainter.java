/*
 * Paints a solid rounded rectangle over whatever bounds paint receives, with the colour and corner
 * arcs fixed when the painter is built.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Fills a rounded rectangle in one colour.
 */
public final class RoundedPainter extends Component {
	private final int color;
	private final int arcWidth;
	private final int arcHeight;

	public RoundedPainter(int color, int arcWidth, int arcHeight) {
		this.color = color;
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
	}

	public final void paint(int x, int y, int width, int height, Graphics g) {
		// The colour is set on each call because the Graphics object keeps whatever colour earlier
		// drawing left on it.
		g.setColor(color);
		g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}
}
