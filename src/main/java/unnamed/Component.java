/*
 * Abstract base for items painted into a given rectangle; isSelectable is final and always false.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Component {

	public int lineWidth = 0;
	
    public abstract void paint (int x, int y, int width, int height, Graphics g);
    
    public final boolean isSelectable()
    {
    	return false;
    }
    
}
