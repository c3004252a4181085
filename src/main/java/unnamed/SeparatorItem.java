package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Paints a horizontal line across the form, filling the
 * available horizontal space.
 */
public final class SeparatorItem extends Widget {
    /**
     * The number of pixels of clear space above
     * and below the line painted on the form.
     */
    private static short margin = 3;

    /** Creates a line separator form item. */
    public SeparatorItem(ItemGroup container) {
        super(container);
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        // x is always 0 here, so the line runs from the left edge to the full width.
        g.drawLine(x, y, width, y);
    }

    public final void layout(HtmlDocument vp) {
        y = (short) (vp.y + margin);
        x = 0;
        // The height of 7 covers the top margin, the one-pixel line and the bottom margin.
        height = (short) (2 * margin + 1);
        width = vp.lineWidth;
        vp.add(this);
    }
}
