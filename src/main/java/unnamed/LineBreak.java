package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Ends the current line: the cursor goes back to the line start, below the given block when the
 * block reaches lower than the cursor. It has no size and paints nothing.
 */
public final class LineBreak extends Widget {
    private final Widget block;

    public LineBreak(ItemGroup parent) {
        this(parent, parent);
    }

    public LineBreak(ItemGroup parent, Widget block) {
        super(parent);
        this.block = block;
    }

    public final void layout(HtmlDocument page) {
        page.x = page.indentX;
        if (block != null && block.y + block.getHeight() > page.y) {
            page.y = (short) (block.y + block.getHeight());
        }
        this.x = page.x;
        this.y = page.y;
    }

    public final void paint(Graphics g) {
    }
}
