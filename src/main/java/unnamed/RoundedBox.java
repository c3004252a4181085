/*
 * Fills a box in one colour with rounded top corners and square bottom corners: it draws a rounded
 * rectangle, then covers the lower half with a plain one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RoundedBox extends Component {
	private final int color;
	private final int arcWidth;
	private final int arcHeight;
	
	public RoundedBox(int color, int arcWidth, int arcHeight) {
		this.color = color;
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
	}
	
	public final void paint(int x, int y, int width, int height, Graphics graphics) {
		graphics.setColor(this.color);
		graphics.fillRoundRect(x, y, width, height, this.arcWidth, this.arcHeight);
		// Square off the lower half so only the top corners stay rounded.
		int lowerTop = y + height / 2;
		int lowerHeight;
		if ((height & 1) == 1) {
			lowerHeight = height / 2 + 1;
		} else {
			lowerHeight = height / 2;
		}
		
		// For a height of 9, this fills from y+4 with a height of 6.
		graphics.fillRect(x, lowerTop, width, lowerHeight + 1);
	}
	
}
