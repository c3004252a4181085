/*
 * A rounded push button that sizes itself from its label on a RenderDocument row, paints a grey
 * rounded box with the label in black, and on fire submits its QueryForm by joining the form's
 * action with the form's query string and opening the result. Taking and losing focus only set the
 * selected flag, which paint reads to choose the outline colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RoundButton extends Widget
    implements FocusableItem
{
    private String name;
    private String label;
    public boolean selected = false;
    private final QueryForm form;

    public RoundButton(ContainerItem parent, QueryForm form, String name, String label)
    {
        super(parent);
        this.name = name;
        this.label = label;
        this.form = form;
    }

    public final boolean select()
    {
        return this.selected = true;
    }

    public final void deselect()
    {
        this.selected = false;
    }

    public final void layoutChildren(RenderDocument doc)
    {
        // The box is the label width plus 6 pixels of padding and one pixel taller than the small
        // font.
        this.width = (short) (HtmlTables.smallFont.stringWidth(this.label) + 6);
        this.height = (short) (HtmlTables.smallFont.getHeight() + 1);
        this.x = (short) (3 + doc.cursorX);
        this.y = (short) (2 + doc.cursorY);
        // Leaves a 3-pixel gap before the next item: a 40-pixel label gives width 46 and moves
        // cursorX by 49.
        doc.cursorX += 3 + this.width;
        doc.measureChild(this);
    }

    public final void paint(Graphics graphics)
    {
        int color = graphics.getColor();
        int normal = 0xD3D3D3;
        graphics.setColor(normal);
        // The shape starts one pixel up and left of x and y, so it spans x - 1 to x + width.
        graphics.fillRoundRect(this.x - 1, this.y - 1, 1 + this.width, 1 + this.height, 7, 7);
        graphics.setColor(0, 0, 0);
        graphics.drawRoundRect(this.x - 1, this.y - 1, 1 + this.width, 1 + this.height, 7, 7);
        graphics.setColor(0, 0, 0);
        // The text sits 3 pixels in from the box edge.
        graphics.drawString(this.label, 3 + this.x, 1 + this.y, Graphics.TOP | Graphics.LEFT);
        // Selected buttons get a dark blue ring; unselected ones have the black ring redrawn in
        // the fill grey, so it blends into the fill.
        if (this.selected)
        {
            graphics.setColor(0x203D69);
            graphics.drawRoundRect(this.x - 1, this.y - 1, 1 + this.width, 1 + this.height, 7, 7);
        }
        else
        {
            graphics.setColor(normal);
            graphics.drawRoundRect(this.x - 1, this.y - 1, 1 + this.width, 1 + this.height, 7, 7);
        }
        // The caller's colour is restored so later items paint unaffected.
        graphics.setColor(color);
    }

    public final void fire()
    {
        if(form == null) return;
        String link = this.form.action;
        // One trailing '?' is cut from the action before the query string is appended.
        if (link.charAt(link.length() - 1) == '?') link = link.substring(0, link.length() - 1);
        String suffix = this.form.buildQueryString();
        link = link + suffix;
        MainController.getInstance().openUrl(link, true, false);
    }

    public final String getName()
    {
        return this.name;
    }

    public final String getLabel()
    {
        return this.label;
    }

    /** Laid out against a RenderDocument (layoutChildren), never in an HtmlDocument. */
    public final void layout(HtmlDocument doc)
    {
    }

    /**
     * select assigns and returns true, so taking focus always succeeds.
     */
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
        return getName();
    }

    public final String getDescription()
    {
        return getLabel();
    }
}
