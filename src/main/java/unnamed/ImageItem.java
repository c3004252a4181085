/*
 * Places an optional image beside, above, below or over the text that TextItem lays out and
 * paints. layoutContent measures the image and reserves room for it by adjusting the text width,
 * baseline and extraWidth. paintContent then draws the image and shifts the origin or bounds it
 * passes to the text painter so the two do not overlap. Style value 7 or setAlign picks the
 * placement, and setImage and setAlign clear measured so the next layout measures again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows an optional image beside, above or below the item's text. The align codes are the MIDP
 * Graphics anchor constants: LEFT, RIGHT, TOP, BOTTOM, HCENTER|VCENTER.
 */
public class ImageItem extends TextItem {
	public Image image;
	private int align;
	private int offsetY;
	private int imageWidth;
	private int imageHeight;

	public ImageItem(String text, Image image, Style attributes) {
		super(null, text, 1, attributes);
		this.align = Graphics.LEFT;
		if (image != null) {
			setImage(image);
		}
	}

	public void layoutContent(int maxWidth, int maxHeight) {
		// With no image the item lays out exactly as plain text.
		if (this.image == null) {
			super.layoutContent(maxWidth, maxHeight);
			return;
		}
		this.imageWidth = this.image.getWidth();
		this.imageHeight = this.image.getHeight();
		// LEFT and RIGHT reserve the image width plus marginTop, and the text is laid out in the
		// width that is left.
		if (this.align == Graphics.LEFT || this.align == Graphics.RIGHT) {
			this.imageWidth += marginTop;
			int textWidth = maxWidth - this.imageWidth;
			super.layoutContent(textWidth, maxHeight - this.imageWidth);
			// A taller image becomes the line height and the text is centred on it: image 30 high,
			// text baseline 12, gives offsetY 9 and baseline 30.
			if (this.imageHeight > this.baseline) {
				this.offsetY = (this.imageHeight - this.baseline) / 2;
				this.baseline = this.imageHeight;
			} else {
				this.offsetY = 0;
			}
			// When wrapping, a right image is pushed past the whole text width, so paintContent's
			// RIGHT anchor at x + extraWidth lands at the far edge.
			if (this.wrapText && this.align == Graphics.RIGHT) {
				this.extraWidth = textWidth;
			}
			this.extraWidth += this.imageWidth;
			return;
		}
		// Top, bottom and centred images stack with the text: the baseline grows by the image
		// height and the width is at least the image width.
		this.imageHeight += marginLeft;
		super.layoutContent(maxWidth, maxHeight);
		this.baseline += this.imageHeight;
		if (this.imageWidth > this.extraWidth) {
			this.extraWidth = this.imageWidth;
		}
	}

	public void paintContent(int x, int y, int left, int right, Graphics graphics) {
		if (this.image != null) {
			// LEFT moves the text origin and left bound past the image, RIGHT narrows the right
			// bound, TOP moves the text down, and BOTTOM and centred do not move the text.
			if (this.align == Graphics.LEFT) {
				graphics.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
				x += this.imageWidth;
				left += this.imageWidth;
				y += this.offsetY;
			} else if (this.align == Graphics.RIGHT) {
				graphics.drawImage(this.image, x + this.extraWidth, y, Graphics.TOP | Graphics.RIGHT);
				right -= this.imageWidth;
				y += this.offsetY;
			} else if (this.align == Graphics.TOP) {
				int centerX = left + (right - left) / 2;
				graphics.drawImage(this.image, centerX, y, Graphics.TOP | Graphics.HCENTER);
				y += this.imageHeight;
			} else if (this.align == Graphics.BOTTOM) {
				int centerX = left + (right - left) / 2;
				int imageY = y + this.baseline;
				graphics.drawImage(this.image, centerX, imageY, Graphics.BOTTOM | Graphics.HCENTER);
			} else {
				int centerX = left + (right - left) / 2;
				int imageY = y + this.baseline / 2;
				graphics.drawImage(this.image, centerX, imageY, Graphics.VCENTER | Graphics.HCENTER);
			}
		}
		super.paintContent(x, y, left, right, graphics);
	}

	public void applyStyle(Style attributes) {
		super.applyStyle(attributes);
		Integer value;
		// Without key 7 the current alignment stays; codes outside 0 to 4 also leave it unchanged.
		if ((value = attributes.getInteger(7)) == null) {
		        return;
		}

		switch(value.intValue()) {
		case 0:
		        this.align = Graphics.LEFT;
		        return;
		case 1:
		        this.align = Graphics.RIGHT;
		        return;
		case 2:
		        this.align = Graphics.TOP;
		        return;
		case 3:
		        this.align = Graphics.BOTTOM;
		        return;
		case 4:
		        this.align = Graphics.HCENTER | Graphics.VCENTER;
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

	/**
	 * Takes Graphics anchor constants directly, not the 0 to 4 codes that applyStyle maps.
	 */
	public final void setAlign(int align) {
		this.align = align;
		this.measured = false;
	}
}
