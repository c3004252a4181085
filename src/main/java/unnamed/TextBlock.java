package unnamed;

import javax.microedition.lcdui.Graphics;

// Text wrapped into lines, each line laid out as a label run
public final class TextBlock extends ContainerItem
{
    public String text = null;
        
    public TextBlock(ContainerItem paramBaseItem, String paramString)
    {
        super(paramBaseItem);
        this.text = paramString;
    }

    public final synchronized void resetChildren()
    {
        super.resetChildren();
        // layoutChildren adds runs on every pass, so the list is emptied first.
        this.children.setSize(0);
    }

    public final void layoutChildren(RenderDocument paramd)
    {
        // Trimming and newline replacement are written back into text. Empty text lays out nothing
        // and leaves the cursor untouched.
        this.text = this.text.trim();
        this.text = this.text.replace('\n', ' ');
        if (this.text.length() > 0)
        {
            int i = this.font.getHeight();
            paramd.lineStartX += 5;
            paramd.cursorX += 5;
            int j = paramd.pageWidth;
            int k = j;
            // A row already past j - 10 restarts on a new row at x = 5.
            if (paramd.lineStartX > j - 10)
            {
                paramd.lineStartX = 5;
                paramd.cursorX = 5;
                paramd.cursorY = paramd.height;
            }
            if (paramd.cursorX > j - 10)
            {
                paramd.cursorX = paramd.lineStartX;
                paramd.cursorY = paramd.height;
            }
            int l = paramd.cursorX;
            int i1 = paramd.lineStartX;
            this.x = (short) paramd.cursorX;
            // When a partly used row continues and its bottom fits, the first line is placed at
            // bottom - fontHeight - 2.
            int i2 = ((paramd.lineStartX != paramd.cursorX) && (paramd.cursorY + this.font.getHeight() - 2 <= paramd.height)) ? paramd.height - this.font.getHeight() - 2 : paramd.cursorY;
            this.y = (short) i2;
            Object localObject = null;
            String[] arrayOfString = TextUtil.wrap(this.text, this.font, j - l, k - i1);
            for (int m = 0; m < arrayOfString.length; m++)
            {
                String str;
                if ((str = arrayOfString[m]).length() > 0)
                    addChild(createRun(str, l, i2, this.font.stringWidth(str), i));
                // Lines after the first start at the wrap margin. Empty lines get no run but still
                // take a row.
                l = i1;
                i2 += i;
            }
            // Leaves cursorY at the top of the last line.
            i2 -= i;
            this.height = (short) getContentHeight();
            this.width = (short) getContentWidth();
            LabelItem localb = (LabelItem)this.children.lastElement();
            paramd.cursorX = (localb.x + localb.width);
            paramd.cursorY = i2;
            paramd.lineStartX -= 5;
            paramd.measureChild(this);
        }
    }

    public final synchronized void paint(Graphics paramGraphics)
    {
        super.paint(paramGraphics);
    }

    public final LabelItem createRun(String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
    {
        return new LabelItem(this, paramString, paramInt1, paramInt2, paramInt3, paramInt4);
    }
}
