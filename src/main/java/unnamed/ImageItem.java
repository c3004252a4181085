package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows an optional image beside, above or below the item's text. The align codes are the MIDP
 * Graphics anchor constants: 4 LEFT, 8 RIGHT, 16 TOP, 32 BOTTOM, 3 HCENTER|VCENTER.
 */
public class ImageItem extends TextItem {
	public Image image;
	private int align;
	private int offsetY;
	private int itemWidth;
	private int itemHeight;

	public ImageItem(String url, Image image, Style attributes) {
		super(null, url, 1, attributes);
		this.align = 4;
		if (image != null) {
			setImage(image);
		}
	}

	public void layoutContent(int width, int height) {
		if (this.image == null) {
			super.layoutContent(width, height);
			return;
		}
		this.itemWidth = this.image.getWidth();
		this.itemHeight = this.image.getHeight();
		// LEFT and RIGHT reserve the image width plus padTop, and the text is laid out in the
		// width that is left.
		if (this.align == 4 || this.align == 8) {
			this.itemWidth += marginTop;
			int offset = width - this.itemWidth;
			super.layoutContent(offset, height - this.itemWidth);
			// A taller image centres the text vertically. For example, an image 30 high beside
			// text 20 high gives offsetY 5 and a row height of 30.
			if (this.itemHeight > this.baseline) {
				this.offsetY = (this.itemHeight - this.baseline) / 2;
				this.baseline = this.itemHeight;
			} else {
				this.offsetY = 0;
			}
			// For a full-width RIGHT item the text slot spans the whole remaining width, so the
			// image is drawn at the far edge.
			if (this.wrapText && this.align == 8) {
				this.extraWidth = offset;
			}
			this.extraWidth += this.itemWidth;
			return;
		}
		// TOP, BOTTOM and centred images stack with the text, so the image height is added to the
		// content height.
		this.itemHeight += marginLeft;
		super.layoutContent(width, height);
		this.baseline += this.itemHeight;
		if (this.itemWidth > this.extraWidth) {
			this.extraWidth = this.itemWidth;
		}
	}

	public void paintContent(int x, int y, int minY, int maxY, Graphics graphics) {
		if (this.image != null) {
			if (this.align == 4) {
				graphics.drawImage(this.image, x, y, 20);
				x += this.itemWidth;
				minY += this.itemWidth;
				y += this.offsetY;
			} else if (this.align == 8) {
				graphics.drawImage(this.image, x + this.extraWidth, y, 24);
				maxY -= this.itemWidth;
				y += this.offsetY;
			} else if (this.align == 16) {
				int move = minY + (maxY - minY) / 2;
				graphics.drawImage(this.image, move, y, 17);
				y += this.itemHeight;
			} else if (this.align == 32) {
				int move = minY + (maxY - minY) / 2;
				int imageY = y + this.baseline;
				graphics.drawImage(this.image, move, imageY, 33);
			} else {
				int move = minY + (maxY - minY) / 2;
				int imageY = y + this.baseline / 2;
				graphics.drawImage(this.image, move, imageY, 3);
			}
		}
		super.paintContent(x, y, minY, maxY, graphics);
	}

	public void applyStyle(Style attributes) {
		super.applyStyle(attributes);
		Integer value;
		if ((value = attributes.getInteger(7)) == null) {
		        return;
		}

		// Only values 0 to 4 change the alignment. Any other value keeps the current one.
		switch(value) {
		case 0:
		        this.align = 4;
		        return;
		case 1:
		        this.align = 8;
		        return;
		case 2:
		        this.align = 16;
		        return;
		case 3:
		        this.align = 32;
		        return;
		case 4:
		        this.align = 3;
		default:
		        return;
		}
	}

	/**
	 * Clearing measured makes the next layout measure the new image.
	 */
	public final void setImage(Image image) {
		this.measured = false;
		this.image = image;
	}

	public final void setAlign(int align) {
		this.align = align;
		this.measured = false;
	}
}
