/*
 * Groups child widgets, forwarding paint, reset and layout to each child in insertion order, and
 * derives its own size from the children's positions. shiftChildren moves the whole subtree
 * sideways, recursing into nested containers.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Only Widget instances may be added, because every traversal casts the elements.
 */
public class ContainerItem extends ItemGroup {

	public ContainerItem(ContainerItem container) {
		super(container);
	}

	/**
	 * Children paint in insertion order, so later children draw over earlier ones.
	 */
	public void paint(Graphics graphics) {
		Enumeration components = children.elements();
		while (components.hasMoreElements()) {
			Widget component = (Widget) components.nextElement();
			component.paint(graphics);
		}
	}

	public void resetChildren() {
		super.resetChildren();
		for (int i = 0; i < children.size(); i++) {
			Widget component = (Widget) children.elementAt(i);
			component.resetChildren();
		}
	}

	public void layoutChildren(RenderDocument context) {
		for (int i = 0; i < children.size(); i++) {
			Widget component = (Widget) children.elementAt(i);
			component.layoutChildren(context);
		}
	}

	public final int getChildCount() {
		return children.size();
	}

	public void addChild(Object component) {
		children.addElement(component);
	}

	/**
	 * Moves this container and every descendant by offset; nested containers shift their own
	 * children, while plain widgets shift only their x.
	 */
	public final void shiftChildren(int offset) {
		x += offset;
		for (int i = 0; i < getChildCount(); i++) {
			Widget component = (Widget) children.elementAt(i);
			if (component instanceof ContainerItem) {
				((ContainerItem) component).shiftChildren(offset);
			} else {
				component.x += offset;
			}
		}
	}

	/**
	 * Width runs from this container's x to the furthest right child edge. E.g. x 10 with child
	 * right edges at 50 and 80 gives 70. No children gives 0, and on a tie the earlier child is
	 * kept.
	 */
	public final int getContentWidth() {
		int width = 0;
		if (getChildCount() > 0) {
			Widget rightmost = (Widget) children.elementAt(0);
			for (int i = 1; i < getChildCount(); i++) {
				Widget candidate = (Widget) children.elementAt(i);
				if (rightmost.x + rightmost.getContentWidth() < candidate.x
						+ candidate.getContentWidth()) {
					rightmost = candidate;
				}
			}
			width = rightmost.x - x + rightmost.getContentWidth();
		}
		return width;
	}

	public final int getContentHeight() {
		int height = 0;
		if (getChildCount() > 0) {
			// Starting from y keeps the result non-negative. E.g. y 20 with child bottoms at 35
			// and 60 gives 40.
			int bottom = y;
			for (int i = 0; i < getChildCount(); i++) {
				Widget component = (Widget) children.elementAt(i);
				int componentBottom = component.y + component.getContentHeight();
				if (componentBottom > bottom) {
					bottom = componentBottom;
				}
			}
			height = bottom - y;
		}
		return height;
	}

	public final void setFontSize(int size) {
		// Keeps the current face and style and changes only the size, so font must already be set.
		font = Font.getFont(font.getFace(), font.getStyle(), size);
	}
}
