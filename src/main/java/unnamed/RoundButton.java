package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RoundButton extends Widget
    implements FocusableItem
{
    private String target;
    private String label;
    public boolean selected = false;
    private final QueryForm action;

    public RoundButton(ContainerItem paramBaseItem, QueryForm paramBf, String paramString1, String paramString2)
    {
        super(paramBaseItem);
        this.target = paramString1;
        this.label = paramString2;
        this.action = paramBf;
    }

    public final boolean select()
    {
        return this.selected = true;
    }

    public final void deselect()
    {
        this.selected = false;
    }

    public final void layoutChildren(RenderDocument paramd)
    {
        this.width = (short) (HtmlTables.smallFont.stringWidth(this.label) + 6);
        this.height = (short) (HtmlTables.smallFont.getHeight() + 1);
        this.x = (short) (3 + paramd.cursorX);
        this.y = (short) (2 + paramd.cursorY);
        // Leaves a 3-pixel gap before the next item: a 40-pixel label gives width 46 and moves
        // cursorX by 49.
        paramd.cursorX += 3 + this.width;
        paramd.measureChild(this);
    }

    public final void paint(Graphics localGraphics)
    {
        int i = localGraphics.getColor();
        int j = 13882323;
        localGraphics.setColor(j);
        localGraphics.fillRoundRect(this.x - 1, this.y - 1, 1 + this.width, 1 + this.height, 7, 7);
        localGraphics.setColor(0, 0, 0);
        localGraphics.drawRoundRect(this.x - 1, this.y - 1, 1 + this.width, 1 + this.height, 7, 7);
        localGraphics.setColor(0, 0, 0);
        // The text sits 3 pixels in from the box edge.
        localGraphics.drawString(this.label, 3 + this.x, 1 + this.y, Graphics.TOP | Graphics.LEFT);
        // The outline is redrawn over the black border, in the highlight colour when selected and
        // in the fill colour otherwise.
        if (this.selected)
        {
            localGraphics.setColor(2112873);
            localGraphics.drawRoundRect(this.x - 1, this.y - 1, 1 + this.width, 1 + this.height, 7, 7);
        }
        else
        {
            localGraphics.setColor(j);
            localGraphics.drawRoundRect(this.x - 1, this.y - 1, 1 + this.width, 1 + this.height, 7, 7);
        }
        localGraphics.setColor(i);
    }

    public final void fire()
    {
        if(action == null) return;
        String str1 = this.action.action;
        char c;
        // The key must be non-empty, since charAt(length - 1) throws on an empty string. One
        // trailing '?' is cut before the built query string is appended.
        if ((c = str1.charAt(str1.length() - 1)) == '?') str1 = str1.substring(0, str1.length() - 1);
        String str2 = this.action.buildQueryString();
        str1 = str1 + str2;
        MainController.getInstance().openUrl(str1, true, false);
    }

    public final String getTarget()
    {
        return this.target;
    }

    public final String getLabel()
    {
        return this.label;
    }

    /** Laid out against a RenderDocument (layoutChildren), never in an HtmlDocument. */
    public final void layout(HtmlDocument doc)
    {
    }

    public final boolean takeFocus()
    {
        return select();
    }

    /** Leaving the button deselects it; fire() submits the form. */
    public final void loseFocus()
    {
        deselect();
    }

    public final String getTitle()
    {
        return getTarget();
    }

    public final String getDescription()
    {
        return getLabel();
    }
}
