/*
 * Gives a container item a small bold system font when it is built; painting is left entirely to
 * the inherited paint method.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BoldTextItem extends ContainerItem
{
    public BoldTextItem(final ContainerItem containerItem) {
        super(containerItem);
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }
    
    public final void paint(final Graphics graphics) {
        super.paint(graphics);
    }
}
