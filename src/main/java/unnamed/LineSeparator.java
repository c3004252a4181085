package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LineSeparator extends Component
{
    private static short gap = 3;

    public LineSeparator(ContainerItem parent)
	{
    	super(parent);
	}

	/**
	 * The gap sits above and below a 1 px line: height 3*2+1 = 7. The line runs from x 0 to
	 * doc.indent, and offsetY advances by 7.
	 */
	public final void layout(RenderDocument doc)
	{
		super.originY = doc.cursorY + LineSeparator.gap;
        super.originX = 0;		
		super.height = LineSeparator.gap * 2 + 1;
		super.endX = doc.indent;

		doc.measureChild(this);
		doc.offsetY += super.height;
	}

    public final void paint(Graphics graphics)
	{
        graphics.setColor(0);
        graphics.drawLine(super.originX, super.originY, this.endX, super.originY);
    }
}
