/*
 * Widget that paints one line of text in a fixed rectangle over a filled background; it ignores
 * events and does no layout of its own.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelItem extends Widget
{
	public String text = null;

	public LabelItem( ContainerItem parent, String text, int x, int y, int width, int height )
	{
		super( parent );
		// The bounds are stored as short, so values outside the short range wrap.
		this.x = (short) x;
		this.y = (short) y;
		this.width = (short) width;
		this.height = (short) height;
		this.text = text;
	}	

	public final void paint( Graphics g )
	{
		g.setFont( font );
		g.setColor( background );
		g.fillRect( x, y, width, height );
		g.setColor( foreground );
		g.drawString( text, x, y, Graphics.LEFT | Graphics.TOP );			
	}

	public final void handleEvent( RenderDocument source )
	{
	}

	/** Placed by its TextBlock (see createRun), never in an HtmlDocument. */
	public final void layout( HtmlDocument doc )
	{
	}
}
