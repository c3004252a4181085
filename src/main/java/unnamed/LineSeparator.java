package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LineSeparator extends Widget
{
    private static short gap = 3;

    public LineSeparator(ContainerItem parent)
	{
    	super(parent);
	}

	/**
	 * The gap sits above and below a 1 px line: height 3*2+1 = 7. The line runs from x 0 to
	 * doc.pageWidth, and cursorY advances by 7.
	 */
	public final void layoutChildren(RenderDocument doc)
	{
		super.y = (short) (doc.cursorY + LineSeparator.gap);
        super.x = 0;		
		super.height = (short) (LineSeparator.gap * 2 + 1);
		super.width = (short) doc.pageWidth;

		doc.measureChild(this);
		doc.cursorY += super.height;
	}

    public final void paint(Graphics graphics)
	{
        graphics.setColor(0);
        graphics.drawLine(super.x, super.y, this.width, super.y);
    }

    /** Laid out against a RenderDocument (layoutChildren), never in an HtmlDocument. */
    public final void layout(HtmlDocument doc)
	{
	}
}
