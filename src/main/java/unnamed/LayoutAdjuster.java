package unnamed;

public final class LayoutAdjuster extends ItemGroup {
    public LayoutAdjuster(ItemGroup child) {
    	super(child);
    }

    // LAYOUT	
    public final void layout(HtmlDocument box) {
    	// Children are laid out 5 further in. The indent is restored afterwards, and 10 is added
    	// below the group.
    	box.indentX += 5;
       	box.x = box.indentX;
      	
    	x = box.x;
    	y = box.y;
    	
    	super.layout(box);
		
		// item area boundaries	
    	width = (short) getWidth();
    	height = (short) getHeight();
    	
		// add margin separator area.
		box.indentX -= 5;
        box.y += 10;
    }
}
