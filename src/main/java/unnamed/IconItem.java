/*
 * Lays out and paints a text item with an optional image placed left of, right of, above, below or
 * centered on the text. layoutContent measures the image and calls the superclass with a reduced
 * or unchanged area, then stores widths, the baseline and a vertical offset in fields.
 * paintContent reads those fields, so layout has to run before painting. applyStyle sets the
 * placement from style key 7, and setIcon and setAlignment clear measured so the item is laid out
 * again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text item with an image. imageAnchor uses Graphics anchor bits: LEFT, RIGHT, TOP (above),
 * BOTTOM (below) or HCENTER | VCENTER (centered).
 */
public class IconItem extends TextItem {

	public Image image;
	private int imageAnchor = Graphics.LEFT;
	private int imageHeight;
	private int imageWidth;
	/**
	 * Downward shift of the text in side placements when the image is taller than the text, so the
	 * text sits centered beside it.
	 */
	private int iconOffsetY;

	public IconItem(final String text, final Image img, final Style style) {
		super(null, text, 1, style);
		if (img != null) setIcon(img);
	}

	public void layoutContent(final int maxWidth, int maxHeight) {
		if ((image == null)) {
			super.layoutContent(maxWidth, maxHeight);
			return;
		}
		imageWidth = image.getWidth();
		imageHeight = image.getHeight();
		// Side placement: from here imageWidth holds the image width plus marginTop, the
		// horizontal space reserved for the image.
		if (imageAnchor == Graphics.LEFT || imageAnchor == Graphics.RIGHT) {
			imageWidth += marginTop;
			final int textWidth = maxWidth - imageWidth;
			super.layoutContent(textWidth, maxHeight - imageWidth);
			if (imageHeight > baseline) {
				// Example: an image 30 high beside text with baseline 20 gives an offset of 5 and
				// raises the baseline to 30.
				iconOffsetY = (imageHeight - baseline) / 2;
				baseline = imageHeight;
			} else iconOffsetY = 0;

			// Wrapped text with the image on the right takes the whole text width, so the image
			// ends up at the far edge.
			if (wrapText && imageAnchor == Graphics.RIGHT) {
				extraWidth = textWidth;
			}
			extraWidth += imageWidth;
		} else {
			// Above, below or centered: imageHeight holds the image height plus marginLeft and is
			// added to the text baseline.
			imageHeight += marginLeft;
			super.layoutContent(maxWidth, maxHeight);
			baseline += imageHeight;
			if (imageWidth > extraWidth) extraWidth = imageWidth;
		}
	}

	public void paintContent(int x, int y, int left, int right, Graphics graphics) {
		if (image != null) {
			if (imageAnchor == Graphics.LEFT) {
				graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
				x += imageWidth;
				left += imageWidth;
				y += iconOffsetY;
			} else if (imageAnchor == Graphics.RIGHT) {
				// extraWidth is the full item width from layout, so a RIGHT anchor puts the
				// image's right edge at the item's right edge.
				graphics.drawImage(image, x + this.extraWidth, y, Graphics.TOP | Graphics.RIGHT);
				right -= imageWidth;
				y += iconOffsetY;
			} else if (imageAnchor == Graphics.TOP) {
				final int centerX = left + (right - left) / 2;
				graphics.drawImage(image, centerX, y, Graphics.TOP | Graphics.HCENTER);
				y += imageHeight;
			} else if (imageAnchor == Graphics.BOTTOM) {
				final int centerX = left + (right - left) / 2;
				// The baseline already includes imageHeight, so this is the bottom of the whole
				// item.
				final int bottomY = y + baseline;
				graphics.drawImage(image, centerX, bottomY, Graphics.BOTTOM | Graphics.HCENTER);
			} else {
				final int centerX = left + (right - left) / 2;
				final int centerY = y + baseline / 2;
				graphics.drawImage(image, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
			}
		}
		super.paintContent(x, y, left, right, graphics);
	}

	public void applyStyle(final Style currentStyle) {
		super.applyStyle(currentStyle);
		Integer placement = null;
		// If key 7 is absent, or holds a value outside 0 to 4, the current placement is kept.
		if ((placement = currentStyle.getInteger(7)) == null) return;
		switch(placement.intValue()) {
			case 0: // Left
				imageAnchor = Graphics.LEFT;
				break;
			case 1: // Right
				imageAnchor = Graphics.RIGHT;
				break;
			case 2: // Above
				imageAnchor = Graphics.TOP;
				break;
			case 3: // Below
				imageAnchor = Graphics.BOTTOM;
				break;
			case 4: // Centered
				imageAnchor = Graphics.HCENTER | Graphics.VCENTER;
				break;
		}
	}

	public final void setIcon(final Image img) {
		measured = false;
		image = img;
	}

	public final void setAlignment(final int anchor) {
		imageAnchor = anchor;
		measured = false;
	}
}
