package unnamed;

public final class LayoutAdjuster extends ItemGroup {
    public LayoutAdjuster(ItemGroup child) {
    	super(child);
    }

    // LAYOUT	
    public final void layout(Viewport box) {
    	// Children are laid out 5 further in. The indent is restored afterwards, and 10 is added
    	// below the group.
    	box.indent += 5;
       	box.left = box.indent;
      	
    	x = box.left;
    	y = box.top;
    	
    	super.layout(box);
		
		// item area boundaries	
    	width = (short) getWidth();
    	height = (short) getHeight();
    	
		// add margin separator area.
		box.indent -= 5;
        box.top += 10;
    }
}
