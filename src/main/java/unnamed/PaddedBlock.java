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
        x = (short) paramd.offsetX;
        y = (short) paramd.offsetY;
        // Children wrap back to this block's left edge but start one pixel to its right; scrollPos
        // gets x back afterwards.
        paramd.scrollPos = paramd.offsetX++;
        super.layoutChildren(paramd);
        paramd.scrollPos = x;
        width = (short) getContentWidth();
        height = (short) getContentHeight();
        paramd.offsetX = (x + width);
        paramd.measureChild(this);
    }
}
