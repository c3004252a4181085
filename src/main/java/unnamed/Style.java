package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Appearance of a form item: outer margins, padding, gaps, layout flags, colour, font, background
 * painter, border, optional icon and a small table of extra values keyed by short codes.
 */
public final class Style {

	/** Paired with key 37: item labels move into the title. */
	public static final Boolean DEFAULT = Boolean.TRUE;

	public int borderLeft;
	public int borderRight;
	public int borderTop;
	public int borderBottom;
	public int padLeft;
	public int padRight;
	public int padTop;
	public int padBottom;
	/** Gap between text lines. */
	public int marginLeft;
	/** Gap after the icon. */
	public int marginTop;
	/** Layout bits: 3 centred, 2 right-aligned, 2048 full width. */
	public int flags;
	public int color;
	public Font font;
	public Component background;
	public Border border;
	public Image icon;
	public int iconWidth;
	public int iconHeight;
	private short[] keys;
	private Object[] values;

	public Style(int borderLeft, int borderRight, int borderTop, int borderBottom, int padLeft, int padRight,
			int padTop, int padBottom, int marginLeft, int marginTop, int flags, int color, Font font,
			Component background, Border border, String iconUrl, short[] keys, Object[] values) {
		this.borderLeft = borderLeft;
		this.borderRight = borderRight;
		this.borderTop = borderTop;
		this.borderBottom = borderBottom;
		this.padLeft = padLeft;
		this.padRight = padRight;
		this.padTop = padTop;
		this.padBottom = padBottom;
		this.marginLeft = marginLeft;
		this.marginTop = marginTop;
		this.flags = flags;
		this.color = color;
		this.font = font;
		this.background = background;
		this.border = border;
		this.keys = keys;
		this.values = values;
		// A missing icon leaves the style without one.
		if (iconUrl != null) {
			try {
				icon = Labels.loadImage(iconUrl, null, true);
				iconWidth = icon.getWidth();
				iconHeight = icon.getHeight();
			} catch (IOException e) {
				icon = null;
			}
		}
	}

	/**
	 * A copy of base with another background and key table; the icon is not copied.
	 */
	public Style(Style base, Component background, short[] keys, Object[] values) {
		this(base.borderLeft, base.borderRight, base.borderTop, base.borderBottom, base.padLeft, base.padRight,
				base.padTop, base.padBottom, base.marginLeft, base.marginTop, base.flags, base.color, base.font,
				background, base.border, null, keys, values);
	}

	/**
	 * Returns the value stored under key, or null.
	 */
	public final Object getChild(int key) {
		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				if (keys[i] == key) {
					return values[i];
				}
			}
		}
		return null;
	}

	public final Integer getInteger(int key) {
		return (Integer) getChild(key);
	}

	public final Boolean getBoolean(int key) {
		return (Boolean) getChild(key);
	}
}
