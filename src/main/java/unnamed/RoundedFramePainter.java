package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Fills a rounded rectangle, then draws lines rounded outlines in the edge colour, each inset one
 * more pixel per side.
 */
public final class RoundedFramePainter extends Component {
	private final int fillColor;
	private final int arcWidth;
	private final int arcHeight;
	private final int edgeColor;

	public RoundedFramePainter(int fill, int arcWidth, int arcHeight, int edge, int lines) {
		this.fillColor = fill;
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
		this.edgeColor = edge;
		lineWidth = lines;
	}

	public final void paint(int x, int y, int width, int height, Graphics g) {
		g.setColor(fillColor);
		g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
		g.setColor(edgeColor);
		for (int i = 0; i < lineWidth; i++) {
			g.drawRoundRect(x + i, y + i, width - 2 * i, height - 2 * i, arcWidth, arcHeight);
		}
	}
}
