/*
 * A FormItem that shows either an image or one line of text; when both are set, the image wins.
 * applyStyle takes the colour and font from the Style. layoutContent reports the size of whichever
 * is shown through baseline and extraWidth, and paintContent draws the same choice. With neither
 * an image nor text, it reports zero size and paints nothing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageTextItem extends FormItem
{
    private Image image;
    private int color;
    private String text;
    private Font font;

    public ImageTextItem(String label, Image image, int flags,
    	String text, Style style)
	{
        this(label, image, flags, text, 0, style);
    }

    /**
     * The label goes to FormItem; text becomes the drawn text.
     */
    public ImageTextItem(String label, Image image, int flags, String text,
    	int alignment, Style style)
	{
        super(label, flags, alignment, style);
        this.image = image;
        this.text = text;
    }

    public final void applyStyle(Style style)
	{
        super.applyStyle(style);
        this.color = style.color;
        this.font = style.font;
    }

    public final void layoutContent(int maxWidth, int maxHeight)
	{
        if (this.image != null)
		{
            // The image size is used as is; the text is not measured when an image is present.
            this.baseline = this.image.getHeight();
            this.extraWidth = this.image.getWidth();
        }
		else if (this.text != null)
		{
            // If no style font was applied, the default font is stored, so painting uses the same
            // font that was measured.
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

    public final void paintContent(int x, int y, int left, int right, Graphics graphics)
	{
        if (this.image != null)
		{
			// Alignment flags count only when wrapText is set; otherwise the image is anchored
			// top-left at x.
			if (super.wrapText)
			{
				// Centering uses the midpoint of x and right, and right alignment anchors at right.
				if (super.centerHorizontal)
					graphics.drawImage(this.image, x + (right - x) / 2, y, Graphics.TOP | Graphics.HCENTER);
				else if (super.rightAligned)
					graphics.drawImage(this.image, right, y, Graphics.TOP | Graphics.RIGHT);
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
            // Text ignores the alignment flags and is always drawn top-left at x.
            graphics.setColor(color);
            graphics.setFont(font);
            graphics.drawString(this.text, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
