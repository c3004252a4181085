package unnamed;

// Block that lays out its children one step to the right and takes their size
public class PaddedBlock extends ContainerItem
{
    public PaddedBlock(ContainerItem parent)
    {
        super(parent);
    }

    public final void layoutChildren(RenderDocument doc)
    {
        x = (short) doc.cursorX;
        y = (short) doc.cursorY;
        // Children wrap back to this block's left edge but start one pixel to its right; lineStartX
        // gets x back afterwards.
        doc.lineStartX = doc.cursorX++;
        super.layoutChildren(doc);
        doc.lineStartX = x;
        width = (short) getContentWidth();
        height = (short) getContentHeight();
        doc.cursorX = (x + width);
        doc.measureChild(this);
    }
}
