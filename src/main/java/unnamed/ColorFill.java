/*
 * Paints the given area in one colour fixed at construction, passing that int unchanged to
 * Graphics.setColor before it fills the rectangle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ColorFill extends Component {
    
    private final int colorValue;
    
    public ColorFill(final int color) {
        this.colorValue = color;
    }
    
    public final void paint(final int left, final int top, final int width, final int height, final Graphics g) {
        g.setColor(this.colorValue);
        // fills one pixel beyond the given width and height
        g.fillRect(left, top, width + 1, height + 1);
    }
    
}
