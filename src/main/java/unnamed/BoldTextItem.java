package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text item using a small bold font; painting is inherited unchanged.
 */
public final class BoldTextItem extends ContainerItem
{
    public BoldTextItem(final ContainerItem containerItem) {
        super(containerItem);
        // small bold system font
        this.font = Font.getFont(0, 1, 8);
    }
    
    public final void paint(final Graphics graphics) {
        super.paint(graphics);
    }
}
