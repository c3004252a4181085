/*
 * Lays out its child items indented five units past the viewport's current indent, stores the
 * group's position and size, then restores the indent and leaves a ten-unit gap below.
 */
package unnamed;

public final class LayoutAdjuster extends ItemGroup {
    public LayoutAdjuster(ItemGroup parent) {
    	super(parent);
    }

    // LAYOUT	
    public final void layout(HtmlDocument viewport) {
    	viewport.indentX += 5;
       	viewport.x = viewport.indentX;
      	
    	x = viewport.x;
    	y = viewport.y;
    	
    	super.layout(viewport);
		
		// item area boundaries	
    	width = (short) getWidth();
    	height = (short) getHeight();
    	
		// add margin separator area.
		viewport.indentX -= 5;
        viewport.y += 10;
    }
}
