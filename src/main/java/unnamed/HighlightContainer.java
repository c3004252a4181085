package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text block drawn underlined while highlighted.
 */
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
        foreground = 221;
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
        Font _font = font;
        // Keeps the current face, style and size, adding only the underline.
        Font f = highlighted
                ? Font.getFont(_font.getFace(), _font.getStyle() | Font.STYLE_UNDERLINED,
                _font.getSize())
                : _font;
        g.setFont(f);
        for (Enumeration e = children.elements(); e.hasMoreElements(); ) {
            ((Widget) e.nextElement()).paint(g);
        }
    }

    public final TextElement newLine(String text, short width,
                                     short height, short spaceWidth,
                                     short lineWidth) {
        return new HighlightText(this, text, width, height,
                spaceWidth, lineWidth);
    }

    public final String getTitle() {
        return null;
    }

    public final String getDescription() {
        return null;
    }

}
