/*
 * Lays out a string as wrapped lines on a RenderDocument, turning each non-empty line into a
 * LabelItem child placed from the document cursor, then leaves the cursor just after the last
 * line's text. resetChildren also empties the child list so each layout starts without old runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Text wrapped into lines, each line laid out as a label run
public final class TextBlock extends ContainerItem
{
    public String text = null;
        
    public TextBlock(ContainerItem parent, String text)
    {
        super(parent);
        this.text = text;
    }

    public final synchronized void resetChildren()
    {
        super.resetChildren();
        this.children.setSize(0);
    }

    public final void layoutChildren(RenderDocument doc)
    {
        // The cleaned text is stored back, so later layouts reuse it; text that is empty after
        // trimming adds nothing and leaves the cursor untouched.
        this.text = this.text.trim();
        this.text = this.text.replace('\n', ' ');
        if (this.text.length() > 0)
        {
            int lineHeight = this.font.getHeight();
            // Both the row start and the cursor are indented by 5; the row start is reduced by 5
            // again once the lines are placed.
            doc.lineStartX += 5;
            doc.cursorX += 5;
            int pageWidth = doc.pageWidth;
            // A row already past pageWidth - 10 restarts on a new row at x = 5.
            if (doc.lineStartX > pageWidth - 10)
            {
                doc.lineStartX = 5;
                doc.cursorX = 5;
                doc.cursorY = doc.height;
            }
            if (doc.cursorX > pageWidth - 10)
            {
                doc.cursorX = doc.lineStartX;
                doc.cursorY = doc.height;
            }
            int lineX = doc.cursorX;
            int lineStartX = doc.lineStartX;
            this.x = (short) doc.cursorX;
            // When continuing a row and the line fits above doc.height, the first line is bottom
            // aligned with it: height 100, font 14, cursorY 80 gives 92 <= 100, so lineY is 84.
            int lineY = ((doc.lineStartX != doc.cursorX) && (doc.cursorY + this.font.getHeight() - 2 <= doc.height)) ? doc.height - this.font.getHeight() - 2 : doc.cursorY;
            this.y = (short) lineY;
            // The first line gets only the room left after lineX; later lines get the full width
            // from lineStartX.
            String[] lines = TextUtil.wrap(this.text, this.font, pageWidth - lineX, pageWidth - lineStartX);
            for (int i = 0; i < lines.length; i++)
            {
                String line;
                if ((line = lines[i]).length() > 0)
                    addChild(createRun(line, lineX, lineY, this.font.stringWidth(line), lineHeight));
                // Empty lines add no run but still take a line of height.
                lineX = lineStartX;
                lineY += lineHeight;
            }
            // Leaves cursorY at the top of the last line.
            lineY -= lineHeight;
            this.height = (short) getContentHeight();
            this.width = (short) getContentWidth();
            LabelItem lastRun = (LabelItem)this.children.lastElement();
            doc.cursorX = (lastRun.x + lastRun.width);
            doc.cursorY = lineY;
            doc.lineStartX -= 5;
            doc.measureChild(this);
        }
    }

    public final synchronized void paint(Graphics graphics)
    {
        super.paint(graphics);
    }

    public final LabelItem createRun(String text, int x, int y, int width, int height)
    {
        return new LabelItem(this, text, x, y, width, height);
    }
}
