package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One line of a link. It keeps the font the link set on the graphics, which is underlined while
 * the link is highlighted.
 */
public final class HighlightText extends TextElement {

    public HighlightText(HighlightContainer parent, String text, short x, short y, short w, short h) {
        super(parent, text, x, y, w, h);
    }

    public final void paint(Graphics g) {
        g.setColor(this.background);
        g.fillRect(this.x, this.y, this.width, this.height);
        g.setColor(this.foreground);
        g.drawString(this.text, this.x, this.y + this.height, Graphics.BOTTOM | Graphics.LEFT);
    }
}
