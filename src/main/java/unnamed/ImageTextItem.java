package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A form item showing its image if set, else one line of text, else nothing.
 */
public final class ImageTextItem extends FormItem
{
    private Image image;
    private int color;
    private String text;
    private Font font;

    public ImageTextItem(String name, Image image, int alignment,
    	String text, Style style)
	{
        this(name, image, alignment, text, 0, style);
    }

    /**
     * The first argument goes to FormItem; label becomes the drawn text.
     */
    public ImageTextItem(String text, Image image, int align, String label,
    	int size, Style style)
	{
        super(text, align, size, style);
        this.image = image;
        this.text = label;
    }

    public final void applyStyle(Style style)
	{
        super.applyStyle(style);
        this.color = style.color;
        this.font = style.font;
    }

    /**
     * Image size takes precedence; text is measured with the style font, or the default font if
     * none was applied.
     */
    public final void layoutContent(int width, int height)
	{
        if (this.image != null)
		{
            this.baseline = this.image.getHeight();
            this.extraWidth = this.image.getWidth();
        }
		else if (this.text != null)
		{
            if (font == null)
                font = Font.getDefaultFont();

            this.baseline = font.getHeight();
            this.extraWidth = font.stringWidth(this.text);
        }
		else
		{
            this.baseline = 0;
            this.extraWidth = 0;
        }
    }

    public final void paintContent(int x, int y, int width, int height, Graphics graphics)
	{
        if (this.image != null)
		{
			if (super.wrapText)
			{
				// Height is used as the right edge here: centering uses the midpoint of x and
				// height, and right alignment anchors at height.
				if (super.centerHorizontal)
					graphics.drawImage(this.image, x + (height - x) / 2, y, Graphics.TOP | Graphics.HCENTER);
				else if (super.rightAligned)
					graphics.drawImage(this.image, height, y, Graphics.TOP | Graphics.RIGHT);
				else
					graphics.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				graphics.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
			}
        }
		else if (this.text != null)
		{
            graphics.setColor(color);
            graphics.setFont(font);
            graphics.drawString(this.text, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
