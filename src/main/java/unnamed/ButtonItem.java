package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ButtonItem extends Widget implements FocusableItem {
	private String name;
	private String label;
	private QueryForm form = null;
	public boolean pressed = false;

	public ButtonItem(ItemGroup parent, String name, String label) {
		super(parent);
		this.name = name;
		this.label = label;

		ItemGroup group;
		// Walks up the parent chain to the nearest QueryForm. With none in the chain, group
		// becomes null and the loop throws NullPointerException.
		for (group = parent; !(group instanceof QueryForm); group = group.parent) {
			;
		}
		this.form = (QueryForm)group;
	}

	/**
	 * Taking the focus marks the button pressed. loseFocus() clears the mark.
	 */
	public final boolean takeFocus() {
		this.pressed = true;
		return this.pressed;
	}

	public final void loseFocus() {
		this.pressed = false;
	}

	public final void layout(HtmlDocument viewport) {
		// The width is the label width plus 3 pixels of padding on each side, matching the x + 3
		// used to draw the label.
		this.width = (short)(HtmlTables.smallFont.stringWidth(this.label) + 6);
		this.height = (short)(HtmlTables.smallFont.getHeight() + 1);
		this.x = (short)(viewport.x + 3);
		this.y = (short)(viewport.y + 2);
		viewport.x += this.width + 3;
	}

	public final void paint(Graphics graphics) {
		int color = graphics.getColor();
		int normal = 0xD3D3D3;
		graphics.setColor(normal);
		graphics.fillRoundRect(this.x - 1, this.y - 1, this.width + 1, this.height + 1, 7, 7);
		graphics.setColor(0, 0, 0);
		graphics.drawRoundRect(this.x - 1, this.y - 1, this.width + 1, this.height + 1, 7, 7);
		graphics.setColor(0, 0, 0);
		graphics.drawString(this.label, this.x + 3, this.y + 1, Graphics.TOP | Graphics.LEFT);
		// The outline is redrawn in the pressed colour, or in the fill colour to hide it.
		if (this.pressed) {
			graphics.setColor(0x203D69);
			graphics.drawRoundRect(this.x - 1, this.y - 1, this.width + 1, this.height + 1, 7, 7);
		} else {
			graphics.setColor(normal);
			graphics.drawRoundRect(this.x - 1, this.y - 1, this.width + 1, this.height + 1, 7, 7);
		}
		// Restores the caller's colour so the drawing leaves no side effect.
		graphics.setColor(color);
	}

	public final void fire() {
		String link = this.form.action;
		// The form action must be non-empty, or charAt(-1) throws. A trailing '?' is dropped before
		// the suffix is appended.
		if (link.charAt(link.length() - 1) == '?') {
			link = link.substring(0, link.length() - 1);
		}
		String suffix = this.form.buildQueryString();
		link = new StringBuffer().append(link).append(suffix).toString();
		MainController.getInstance().openUrl(link, false, false);
	}

	public final String getTitle() {
		return this.name;
	}

	public final String getDescription() {
		return this.label;
	}
}
