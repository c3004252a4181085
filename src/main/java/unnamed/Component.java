package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Component {

	public int zIndex = 0;
	
    public abstract void paint (int qx, int y, int width2, int height2, Graphics g);
    
    /**
     * Final and always false, so no subclass can make a component selectable.
     */
    public final boolean isSelectable()
    {
    	return false;
    }
    
}
