/*
 * A widget that paints one string over a filled box; layout does nothing, so the bounds given to
 * the constructor stay as they are.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextElement extends Widget {

	public String text = null;

	public TextElement(ItemGroup parent, String text, short x, short y, short width, short height)
	{
		super(parent);
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.text = text;
	}

	public void paint(Graphics g)
	{
		g.setFont(this.font);
		g.setColor(this.background);
		g.fillRect(this.x, this.y, this.width, this.height);
		g.setColor(this.foreground);
		// A bottom-left anchor at y + height puts the text against the box's bottom edge.
		g.drawString(this.text, this.x, this.y + this.height,
				Graphics.BOTTOM | Graphics.LEFT );
	}

	final public void layout(HtmlDocument viewport)
	{

	}

}
