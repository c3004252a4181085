package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextElement extends Widget {

	public String text = null;

	public TextElement(ItemGroup parent, String label, short x1, short y1, short w, short h)
	{
		super(parent);
		this.x = x1;
		this.y = y1;
		this.width = w;
		this.height = h;
		this.text = label;
	}

	public void paint(Graphics g)
	{
		g.setFont(this.font);
		g.setColor(this.background);
		g.fillRect(this.x, this.y, this.width, this.height);
		g.setColor(this.foreground);
		// Drawn from the bottom-left corner at y + height, so the text sits on the bottom edge of
		// the filled box.
		g.drawString(this.text, this.x, this.y + this.height,
				Graphics.BOTTOM | Graphics.LEFT );
	}

	/**
	 * Does nothing; position and size come only from the constructor.
	 */
	final public void layout(HtmlDocument project)
	{

	}

}
