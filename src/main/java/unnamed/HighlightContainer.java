/*
 * A link-styled block of wrapped text that holds a target URL and a browser flag and draws in its
 * own foreground color. takeFocus and loseFocus flip the highlighted flag, and paint reads it to
 * pick an underlined variant of the current font before drawing each child line. newLine makes
 * every wrapped line a HighlightText owned by this container, so the lines are drawn through this
 * paint.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HighlightContainer extends WrappedText
        implements FocusableItem {
    public boolean highlighted = false;
    public String url = null;
    public boolean openInBrowser = false;

    public HighlightContainer(ItemGroup parent, String text,
                              String url, boolean openInBrowser) {
        super(parent, text);
        this.url = url;
        this.openInBrowser = openInBrowser;
        // Sets the link color for this block, overriding the color the superclass constructor may
        // have set.
        foreground = 0x0000DD;
    }

    /**
     * Has a side effect: it always marks the item highlighted, so the next paint underlines it
     * until loseFocus() clears it.
     */
    public final boolean takeFocus() {
        highlighted = true;
        return highlighted;
    }

    public final void loseFocus() {
        highlighted = false;
    }

    public final void layout(HtmlDocument vp) {
        super.layout(vp);
    }

    public final void paint(Graphics g) {
        // The underlined font is rebuilt on every highlighted paint from the current face, style
        // and size, so a later font change is still honoured.
        Font f = highlighted
                ? Font.getFont(font.getFace(), font.getStyle() | Font.STYLE_UNDERLINED,
                font.getSize())
                : font;
        g.setFont(f);
        // Only the font is set here; each child line draws its own text with whatever color it
        // applies.
        for (Enumeration e = children.elements(); e.hasMoreElements(); ) {
            ((Widget) e.nextElement()).paint(g);
        }
    }

    public final TextElement newLine(String text, short x,
                                     short y, short width,
                                     short height) {
        // Lines are created with this container as their parent, which ties them to this block's
        // focus state.
        return new HighlightText(this, text, x, y,
                width, height);
    }

    public final String getTitle() {
        return null;
    }

    public final String getDescription() {
        return null;
    }

}
