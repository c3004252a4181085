package unnamed;

// Block that lays out its children one step to the right and takes their size
public class PaddedBlock extends ContainerItem
{
    public PaddedBlock(ContainerItem paramBaseItem)
    {
        super(paramBaseItem);
    }

    public final void layoutChildren(RenderDocument paramd)
    {
        x = (short) paramd.cursorX;
        y = (short) paramd.cursorY;
        // Children wrap back to this block's left edge but start one pixel to its right; lineStartX
        // gets x back afterwards.
        paramd.lineStartX = paramd.cursorX++;
        super.layoutChildren(paramd);
        paramd.lineStartX = x;
        width = (short) getContentWidth();
        height = (short) getContentHeight();
        paramd.cursorX = (x + width);
        paramd.measureChild(this);
    }
}
