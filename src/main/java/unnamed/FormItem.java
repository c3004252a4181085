/*
 * Base class for form items that lay out and paint a boxed content area with border, padding,
 * optional icon, background and a label. applyStyle copies style values into fields and runs
 * lazily from measure. measure computes contentWidth and contentHeight, decides whether the label
 * sits beside or above the content, and sets measured. getPreferredWidth, getPreferredHeight and
 * paintItem measure only when measured is false, so setLabel, invalidate and applyStyle clear that
 * flag to force a recompute. Subclasses supply layoutContent, which must leave extraWidth and
 * baseline set, and paintContent, which is called with the computed box.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * measured is true once measure has run; false means the sizes must be recomputed before use.
 */
public abstract class FormItem {
	/**
	 * Layout bits: 3 centers, 2 alone right-aligns, 2048 wraps; applyStyle replaces them with
	 * style.flags unless the style is the inherited one.
	 */
	public int flags;
	public ActionListener listener;
	public Command command;
	public int originY;
	public int anchor;
	public boolean measured;
	public Component renderer;
	public Border border;
	public Style style;
	public int contentWidth;
	public int contentHeight;
	public int padLeft;
	public int padTop;
	public int padRight;
	public int padBottom;
	public int marginLeft;
	public int marginTop;
	public int borderLeft;
	public int borderTop;
	public int borderRight;
	public int borderBottom;
	/**
	 * Read by measure right after layoutContent as the content's own width, before the box chrome
	 * is added.
	 */
	public int extraWidth;
	/**
	 * Content height as measure reads it after layoutContent; measure raises it to the icon height
	 * when the icon is taller.
	 */
	public int baseline;
	/**
	 * Extra inset on every side: the border width, else the background line width, else 0.
	 */
	public int spacing;
	/**
	 * Size of the box that the background and border paint: contentWidth and contentHeight minus
	 * the outer border fields and the label's share.
	 */
	public int innerWidth;
	public int innerHeight;
	public int alignment;
	public int drawX;
	public int drawY;
	public int drawBottom;
	public int contentX;
	public int contentY;
	public FormCanvas canvas;
	/**
	 * False until applyStyle runs; while it is false, measure applies a stored style first.
	 */
	public boolean initialized;
	public FormItem parent;
	public ObjectList commands;
	public boolean centerHorizontal;
	public boolean wrapText;
	public boolean rightAligned;
	public boolean attached;
	/**
	 * Chosen by measure: true puts the label left of the content, false stacks it above.
	 */
	private boolean inlineLabel;
	public int cachedWidth = -9999;
	public int minWidth;
	public int minHeight;
	public int maxWidth;
	private int iconWidth;
	private int iconHeight;
	private Image icon;
	public Style defaultStyle = Labels.labelStyle;
	public TextItem labelItem;

	public FormItem() {
		this(null, 0, 0, null);
	}

	public FormItem(Style style) {
		this(null, 0, 0, style);
	}

	/**
	 * Stores the style without applying it, so applyStyle runs on the first measure. A null or
	 * empty label creates no label item.
	 */
	public FormItem(String label, int flags, int alignment, Style style) {
		this.style = style;
		this.flags = flags;
		this.alignment = alignment;
		if (label != null && label.length() != 0) {
			setLabel(label);
		}
		if (style == null) {
			this.flags = flags;
			return;
		}
		this.style = style;
		initialized = false;
	}

	/**
	 * Creates the label item on first use and parents it to this item, so invalidation and canvas
	 * lookup climb through it. A redraw is requested only if the item was already measured.
	 */
	public final void setLabel(String text) {
		if (labelItem == null) {
			labelItem = new TextItem(null, text, defaultStyle);
			labelItem.parent = this;
		}
		labelItem.setText(text);
		if (measured) {
			requestRedraw();
		}
		measured = false;
	}

	public void applyStyle(Style style) {
		measured = false;
		initialized = true;
		this.style = style;
		if (style != Labels.inheritedStyle) {
			flags = style.flags;
		}
		// Bits 1 and 2 both set mean centered; bit 2 alone means right-aligned.
		if ((flags & 3) == 3) {
			centerHorizontal = true;
			rightAligned = false;
		} else {
			centerHorizontal = false;
			if ((flags & 2) == 2) {
				rightAligned = true;
			} else {
				rightAligned = false;
			}
		}
		if ((flags & 2048) == 2048) {
			wrapText = true;
		} else {
			wrapText = false;
		}
		renderer = style.background;
		border = style.border;
		if (border != null) {
			spacing = border.width;
		} else if (renderer != null) {
			spacing = renderer.lineWidth;
		} else {
			spacing = 0;
		}
		padLeft = style.padLeft;
		padRight = style.padRight;
		padTop = style.padTop;
		padBottom = style.padBottom;
		marginLeft = style.marginLeft;
		marginTop = style.marginTop;
		borderLeft = style.borderLeft;
		borderRight = style.borderRight;
		borderTop = style.borderTop;
		borderBottom = style.borderBottom;
		if (style.icon != null) {
			iconWidth = style.iconWidth + marginTop;
			iconHeight = style.iconHeight;
		} else {
			iconWidth = 0;
			iconHeight = 0;
		}
		icon = style.icon;
		// Child 3 of the style, when present, styles the label; otherwise the shared label style
		// is used.
		Style labelStyle = (Style) style.getChild(3);
		if (labelStyle != null) {
			defaultStyle = labelStyle;
		} else {
			defaultStyle = Labels.labelStyle;
		}
		if (labelItem != null) {
			labelItem.applyStyle(defaultStyle);
		}
	}

	/**
	 * The limits matter only when a measure is due; a measured item returns its cached size
	 * whatever limits are passed.
	 */
	public final int getPreferredWidth(int maxWidth, int maxHeight) {
		if (!measured) {
			measure(maxWidth, maxHeight);
		}
		return contentWidth;
	}

	public int getPreferredHeight(int maxWidth, int maxHeight) {
		if (!measured) {
			measure(maxWidth, maxHeight);
		}
		return contentHeight;
	}

	public final void addCommand(Command command) {
		if (commands == null) {
			commands = new ObjectList();
		}
		if (!commands.contains(command)) {
			commands.add(command);
			// The first command turns alignment 0 into 1; a duplicate command changes nothing.
			if (alignment == 0) {
				alignment = 1;
			}
			if (measured) {
				requestRedraw();
			}
		}
	}

	public final void requestRedraw() {
		// Only a Form parent is marked for remeasure here, and the repaint happens only when this
		// item's canvas is the active one.
		if (parent instanceof Form) {
			((Form) parent).measured = false;
		}
		FormCanvas canvas;
		if ((canvas = getOwnerCanvas()) != null && canvas == Labels.activeCanvas) {
			canvas.repaint();
		}
	}

	public final void invalidate() {
		// Every ancestor must remeasure, since its size depends on this item's size.
		for (FormItem ancestor = this.parent; ancestor != null; ancestor = ancestor.parent) {
			ancestor.measured = false;
		}
		if (measured) {
			measured = false;
			requestRedraw();
		}
	}

	public final FormCanvas getOwnerCanvas() {
		// The item's own canvas wins; otherwise the topmost ancestor's canvas is used, which may
		// be null. Canvases on intermediate ancestors are not consulted.
		if (canvas != null) {
			return canvas;
		}
		if (this.parent != null) {
			FormItem root;
			for (root = this.parent; root.parent != null; root = root.parent) {
				;
			}
			return root.canvas;
		}
		return null;
	}

	public final void setCommand(Command command) {
		this.command = command;
		if (command != null) {
			addCommand(command);
		}
	}

	/**
	 * Requires an owner canvas that is an ItemList.
	 */
	public final void notifyChanged() {
		((ItemList) getOwnerCanvas()).queueRemoval(this);
	}

	public final void paintItem(int x,
			int y, int left, int right, Graphics graphics) {
		int availWidth = right - left;
		if (!measured) {
			measure(right - x, availWidth);
		}
		// Records where the item was drawn; replaceStyle compares drawY with drawBottom.
		drawX = left;
		drawY = y;
		drawBottom = y + contentHeight;
		if (labelItem != null) {
			// An inline label takes the left part of the row and leaves contentWidth for the box;
			// a stacked label pushes the box down by its height.
			if (inlineLabel) {
				labelItem.paintItem(x, y, left, right
						- contentWidth, graphics);
				x += labelItem.contentWidth;
				left += labelItem.contentWidth;
			} else {
				labelItem.paintItem(x, y, left, right, graphics);
				y += labelItem.contentHeight;
			}
		}
		int textLeft;
		int textRight;
		// The text bounds for paintContent come from the unshifted left and right, inset by
		// border, spacing and padding; the line start also skips the icon.
		int lineLeft = (textLeft = left + (borderLeft + spacing + padLeft))
				+ iconWidth;
		textRight = right - (borderRight + spacing + padRight);
		// Spare width shifts the box. E.g. 200 available and contentWidth 120 move it 40 when
		// centered or 80 when right-aligned.
		if (centerHorizontal && availWidth > contentWidth) {
			x += (availWidth - contentWidth) / 2;
		} else if (rightAligned && availWidth > contentWidth) {
			x += availWidth - contentWidth;
		}
		int anchorX = x + borderLeft;
		int anchorY = y + borderTop;
		// The background is painted first and the border last, so the border lies over the
		// content.
		if (renderer != null) {
			renderer.paint(anchorX, anchorY, innerWidth, innerHeight,
					graphics);
		}
		int contentLeft = anchorX + spacing + padLeft;
		int contentTop = anchorY + spacing + padTop;
		// The shorter of icon and baseline is centered against the other. E.g. icon 10 and
		// baseline 16 draws the icon 3 lower.
		if (icon != null) {
			int iconY = contentTop;
			if (iconHeight < baseline) {
				iconY += (baseline - iconHeight) / 2;
			} else {
				contentTop += (iconHeight - baseline) / 2;
			}
			graphics.drawImage(icon, contentLeft, iconY, Graphics.TOP | Graphics.LEFT);
			contentLeft += iconWidth;
		}
		contentX = contentLeft;
		contentY = contentTop;
		paintContent(contentLeft, contentTop, lineLeft, textRight,
				graphics);
		if (border != null) {
			border.paint(anchorX, anchorY, innerWidth, innerHeight, graphics);
		}
	}

	public final void measure(int maxWidth, int maxHeight) {
		// A stored style that has not been applied yet is applied now, so the padding and border
		// fields are current.
		if (style != null && !initialized) {
			applyStyle(style);
		}
		int labelWidth = 0;
		int labelHeight = 0;
		if (labelItem != null) {
			if (!labelItem.measured) {
				labelItem.measure(maxWidth, maxHeight);
			}
			labelWidth = labelItem.contentWidth;
			labelHeight = labelItem.contentHeight;
		}
		// Horizontal chrome: border, spacing and padding on both sides, plus the icon width.
		int totalHorizontal = borderLeft + spacing + padLeft + padRight
				+ spacing + borderRight + iconWidth;
		layoutContent(maxWidth - totalHorizontal, maxHeight - totalHorizontal);
		// layoutContent must have set extraWidth and baseline by this point.
		contentWidth = totalHorizontal + extraWidth;
		int baselineValue = baseline;
		if (baseline < iconHeight) {
			baselineValue = iconHeight;
		}
		int vertical = borderTop + spacing + padTop + padBottom + spacing
				+ borderBottom;
		// The label goes inline when box plus label fit. E.g. chrome 10, extraWidth 50 and label
		// 40 fit in maxWidth 100; with maxWidth 90 the label stacks and its height is added.
		if (contentWidth + labelWidth <= maxWidth) {
			contentWidth += labelWidth;
			inlineLabel = true;
			if (labelItem != null
					&& (labelItem.flags & 512) != 0) {
				inlineLabel = false;
				baselineValue += labelHeight;
			}
			// An inline label taller than the box stretches the box to the label's height.
			if (baselineValue + vertical < labelHeight) {
				baselineValue = labelHeight - vertical;
			}
		} else {
			inlineLabel = false;
			baselineValue += labelHeight;
		}
		// A wrapping item always takes the full maxWidth; any other item is clamped to it.
		if (wrapText) {
			contentWidth = maxWidth;
		} else if (contentWidth > maxWidth) {
			contentWidth = maxWidth;
		}
		contentHeight = baselineValue + vertical;
		// The inner box leaves out the border fields and the label's share: its width when inline,
		// its height when stacked.
		if (inlineLabel) {
			innerWidth = contentWidth - borderLeft - borderRight
					- labelWidth;
			innerHeight = baselineValue + vertical - borderTop - borderBottom;
		} else {
			innerWidth = contentWidth - borderLeft - borderRight;
			innerHeight = baselineValue + vertical - borderTop
					- borderBottom - labelHeight;
		}
		measured = true;
	}

	public abstract void layoutContent(int maxWidth, int maxHeight);

	public abstract void paintContent(int x, int y, int left,
			int right, Graphics graphics);

	public boolean handleSelect(int keyCode,
			int gameAction) {
		boolean success = false;
		// Only FIRE acts, and only with both a command and a listener.
		if (gameAction == Canvas.FIRE
				&& command != null
				&& listener != null) {
			listener.onItemCommand(command, this);
			success = true;
		}
		return success;
	}

	public boolean isEnabled() {
		// Only a background renderer can make the item selectable; an item without one is never
		// enabled.
		if (renderer != null) {
			return renderer.isSelectable();
		}
		return false;
	}

	/**
	 * Applies newStyle, marks the item attached and returns the previous style. An item with
	 * commands also registers with its canvas.
	 */
	public Style replaceStyle(Style newStyle) {
		Style style = this.style;
		applyStyle(newStyle);
		attached = true;
		FormCanvas canvas;
		if (commands != null
				&& (canvas = getOwnerCanvas()) != null) {
			canvas.attachItem(this);
		}
		// Once the item has been painted with a nonzero height, it grows by 5 in both drawBottom
		// and contentHeight; the extra lasts until the next measure.
		if (drawY != drawBottom) {
			drawBottom += 5;
			contentHeight += 5;
		}
		return style;
	}

	public void setStyle(Style newStyle) {
		// A null style clears renderer, border and style, so measure will not reapply a style
		// afterwards.
		if (newStyle != null) {
			applyStyle(newStyle);
		} else {
			renderer = null;
			border = null;
			style = null;
		}
		attached = false;
		FormCanvas canvas;
		if (commands != null
				&& (canvas = getOwnerCanvas()) != null) {
			canvas.detachItem(this);
		}
	}

	public void onAttach() {
	}

	public void onDetach() {
	}
}
