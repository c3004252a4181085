/*
 * Indents its children 11 pixels right of the document cursor and paints a black 8-pixel square to
 * their left, vertically centred, like a list bullet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IndicatorItem extends ItemGroup {
	public IndicatorItem( ItemGroup parent ) {
		super( parent );
	}

	public final void layout(HtmlDocument screen) {
		short SHIFTING = 11;
		x = screen.x;
        y = screen.y;
        
        short indentX = screen.indentX;
        screen.x = (short) ( screen.x + SHIFTING );
        // Setting indentX to the shifted x makes wrapped children return to the indent rather than
        // the page margin; both values are put back after super.layout.
        screen.indentX = screen.x;
        super.layout(screen);
        
        this.width = (short) this.getWidth();
        this.height = (short) this.getHeight();
        
        screen.x = x;
        screen.indentX = indentX;
        
        screen.y = (short) ( screen.y + this.getHeight() + 3 );
    }

    public final void paint(final Graphics g) {
        final int color = g.getColor();

        final int half = this.height / 2;
    	g.setColor( 0 );
    	g.fillRect( this.x, this.y + half - 4, 8, 8 );

        g.setColor( color );
        super.paint( g );
    }

	public final void addChild(Object component) {
		// Text children get the document's default width as their wrap limit.
		if (component instanceof WrappedText) {
			((WrappedText) (component)).maxWidth = 
				HtmlDocument.defaultWidth();
		}
		
		super.addChild(component);
	}

}
