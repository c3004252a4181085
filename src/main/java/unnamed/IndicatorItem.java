package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IndicatorItem extends ItemGroup {
	public IndicatorItem( ItemGroup parent ) {
		super( parent );
	}

	/**
	 * Indents children 11 pixels by moving lineStart, then restores cursorX and lineStart and
	 * moves down by the height plus 3.
	 */
	public final void layout(Viewport screen) {
		short SHIFTING = 11;
		x = screen.cursorX;
        y = screen.cursorY;
        
        short temp = screen.lineStart;
        screen.cursorX = (short) ( screen.cursorX + SHIFTING );
        screen.lineStart = screen.cursorX;
        super.layout(screen);
        
        this.width = (short) this.getWidth();
        this.height = (short) this.getHeight();
        
        screen.cursorX = x;
        screen.lineStart = temp;
        
        screen.cursorY = (short) ( screen.cursorY + this.getHeight() + 3 );
    }

    /**
     * Draws an 8 by 8 black marker, centred vertically, in the indent, then restores the color for
     * the children.
     */
    public final void paint(final Graphics g) {
        final int color = g.getColor();

        final int half = this.height / 2;
    	g.setColor( 0 );
    	g.fillRect( this.x, this.y + half - 4, 8, 8 );

        g.setColor( color );
        super.paint( g );
    }

	public final void addChild(Object component) {
		// Wrapped text is limited to the available width before it is added.
		if (component instanceof WrappedText) {
			((WrappedText) (component)).maxWidth = 
				Viewport.availableWidth();
		}
		
		super.addChild(component);
	}

}
