/*
 * A Component that paints a filled rectangle with a border drawn as lineWidth nested outlines.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FilledFrame extends Component
{
    private final int fillColor;
    private final int borderColor;


	public FilledFrame(int fillColor, int borderColor, int thickness)
    {
		this.fillColor = fillColor;
		this.borderColor = borderColor;
		this.lineWidth = thickness;
	}

    public final void paint(int x, int y, int width, int height, Graphics g)
    {
		g.setColor(fillColor);
		// drawRect covers width+1 by height+1 pixels, so the fill is enlarged to match the
		// outline.
		g.fillRect(x, y, width + 1, height + 1);
		g.setColor(borderColor);
		g.drawRect(x, y, width, height);

        if (lineWidth > 1)
        {
        	// Each extra outline is inset by i on every side; thickness 3 adds outlines at insets
        	// 2 and 1.
        	for (int i = lineWidth - 1; i > 0; i--)
        		g.drawRect(x + i, y + i, width - 2 * i, height - 2 * i);
        }
	}
}
