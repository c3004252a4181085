package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a single-colored box border in given line color and fill color. The
 * border width is set to the given number of pixels.
 */
public final class BorderedBox extends Component {
    /** The internal fill color to be used. */
    private final int fillColor;

    /** The border line color to be used. */
    private final int borderColor;

    /**
     * Creates a new component of the given border color, border width, and
     * fill color.
     *
     * @param fill the internal fill color to be used
     * @param edge the border line color to be used
     * @param line the border line thickness, in pixels
     */
    public BorderedBox(int fill, int edge, int line) {
        fillColor = fill;
        borderColor = edge;
        lineWidth = line;
    }

    public final void paint(int x, int y,
                            int width, int height,
                            Graphics g) {
        g.setColor(fillColor);
        // drawRect covers width + 1 by height + 1 pixels, so the fill is enlarged by one pixel to
        // reach the outer border line.
        g.fillRect(x, y, width + 1, height + 1);
        g.setColor(borderColor);
        g.drawRect(x, y, width, height);

        if (lineWidth > 1) {
            // Each extra ring is inset by one more pixel. A thickness of 3 draws rectangles at
            // insets 0, 1 and 2.
            for (int i = lineWidth - 1; i > 0; i--) {
                g.drawRect(x + i, y + i,
                        width - 2 * i, height - 2 * i);
            }
        }
    }
}
