package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IndentedContainer extends ContainerItem {
	public IndentedContainer(ContainerItem parent) {
		super(parent);
	}
	
	/**
	 * Children are laid out 7 pixels to the right. cursorX and lineStartX are restored afterwards,
	 * so siblings are not indented.
	 */
	public final void layoutChildren(RenderDocument doc) {
		this.x = (short) doc.cursorX;
		this.y = (short) doc.cursorY;
		int lineStart = doc.lineStartX;
		doc.cursorX += 7;
		doc.lineStartX = doc.cursorX;
		super.layoutChildren(doc);
		this.width = (short) this.getContentWidth();
		this.height = (short) this.getContentHeight();
		doc.cursorX = x;
		doc.lineStartX = lineStart;
		doc.measureChild(this);
		doc.cursorY = doc.height;
	}
	
	/**
	 * Black 4x4 marker at the top-left corner, drawn before the children.
	 */
	public final void paint(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(this.x, this.y, 4, 4);
		super.paint(graphics);
	}
}
