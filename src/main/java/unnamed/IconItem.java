package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text item with an image. alignment2 uses Graphics anchor bits: 4 left, 8 right, 16 above, 32
 * below, 3 centered.
 */
public class IconItem extends TextItem {

	public Image icon2;
	private int alignment2 = 4;
	private int iconHeight2;
	private int iconWidth2;
	private int iconOffsetY;

	public IconItem(final String string, final Image img, final Style style) {
		super(null, string, 1, style);
		if (img != null) setIcon(img);
	}

	public void layoutContent(final int i, int j) {
		if ((icon2 == null)) {
			super.layoutContent(i, j);
			return;
		}
		iconWidth2 = icon2.getWidth();
		iconHeight2 = icon2.getHeight();
		// For left or right, the icon width plus marginTop is taken from the text width. The
		// baseline grows to the icon height, and the text is moved down by half the difference. An
		// icon 20 high with baseline 12 gives an offset of 4.
		if (alignment2 == 4 || alignment2 == 8) {
			iconWidth2 += marginTop;
			final int k = i - iconWidth2;
			super.layoutContent(k, j - iconWidth2);
			if (iconHeight2 > baseline) {
				iconOffsetY = (iconHeight2 - baseline) / 2;
				baseline = iconHeight2;
			} else iconOffsetY = 0;

			// Right-aligned wrapping text keeps the full available width, so the icon sits at the
			// right edge.
			if (wrapText && alignment2 == 8) {
				extraWidth = k;
			}
			extraWidth += iconWidth2;
		} else {
			// Above, below and centered add the icon height plus marginLeft to the baseline. The
			// width is at least the icon width.
			iconHeight2 += marginLeft;
			super.layoutContent(i, j);
			baseline += iconHeight2;
			if (iconWidth2 > extraWidth) extraWidth = iconWidth2;
		}
	}

	public void paintContent(int x, int y, int lineWidth, int width, Graphics graphics) {
		if (icon2 != null) {
			if (alignment2 == 4) {
				// 20 is TOP|LEFT, 24 TOP|RIGHT, 17 TOP|HCENTER, 33 BOTTOM|HCENTER and 3
				// VCENTER|HCENTER.
				graphics.drawImage(icon2, x, y, 20);
				x += iconWidth2;
				lineWidth += iconWidth2;
				y += iconOffsetY;
			} else if (alignment2 == 8) {
				graphics.drawImage(icon2, x + this.extraWidth, y, 24);
				width -= iconWidth2;
				y += iconOffsetY;
			} else if (alignment2 == 16) {
				final int centerX = lineWidth + (width - lineWidth) / 2;
				graphics.drawImage(icon2, centerX, y, 17);
				y += iconHeight2;
			} else if (alignment2 == 32) {
				final int centerX = lineWidth + (width - lineWidth) / 2;
				final int bottomY = y + baseline;
				graphics.drawImage(icon2, centerX, bottomY, 33);
			} else {
				final int centerX = lineWidth + (width - lineWidth) / 2;
				final int centerY = y + baseline / 2;
				graphics.drawImage(icon2, centerX, centerY, 3);
			}
		}
		super.paintContent(x, y, lineWidth, width, graphics);
	}

	public void applyStyle(final Style currentStyle) {
		super.applyStyle(currentStyle);
		Integer style = null;
		// Without style key 7, and for values outside 0 to 4, the alignment stays as it is.
		if ((style = currentStyle.getInteger(7)) == null) return;
		switch(style) {
			case 0: // Left
				alignment2 = 4;
				break;
			case 1: // Right
				alignment2 = 8;
				break;
			case 2: // Above
				alignment2 = 16;
				break;
			case 3: // Below
				alignment2 = 32;
				break;
			case 4: // Centered
				alignment2 = 3;
				break;
		}
	}

	public final void setIcon(final Image img) {
		measured = false;
		icon2 = img;
	}

	public final void setAlignment(final int i) {
		alignment2 = i;
		measured = false;
	}
}
