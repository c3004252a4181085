/*
 * Groups child widgets: paint and layout forward to each child in insertion order, moveBy shifts
 * the group and every descendant, and the size methods measure how far the children reach from the
 * group's own origin.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ItemGroup extends Widget {

    public Vector children = new Vector();

    public ItemGroup(ItemGroup parent) {
        super(parent);
    }

    public void paint(Graphics graphics) {
        Enumeration enumeration = this.children.elements();
        while (enumeration.hasMoreElements()) {
            Widget child;
            (child = (Widget) enumeration.nextElement()).paint(graphics);
        }
    }

    public void layout(HtmlDocument viewport) {
        for (int i = 0; i < this.children.size(); i++) {
            Widget child;
            (child = (Widget) this.children.elementAt(i)).layout(viewport);
        }
    }

    public final int childCount() {
        return this.children.size();
    }

    /**
     * Accepts any object, but every other method casts children to Widget, so only widgets should
     * be added.
     */
    public void addChild(Object child) {
        this.children.addElement(child);
    }

    /**
     * Nested groups recurse so their own x and their children move too; other widgets move through
     * setX.
     */
    public final void moveBy(int dx) {
        this.x += dx;
        for (int i = 0; i < childCount(); i++) {
            Widget child;
            if ((child = (Widget) this.children.elementAt(i)) instanceof ItemGroup) {
                ((ItemGroup) child).moveBy(dx);
            } else {
                child.setX(child.x + dx);
            }
        }
    }

    /**
     * Picks the child with the largest right edge, the earlier one on ties; e.g. a group at x 10
     * with children at x 10 width 30 and x 20 width 40 has right edges 40 and 60, so width is 60 -
     * 10 = 50. An empty group gives 0.
     */
    public final int getWidth() {
        int width = 0;
        if (childCount() > 0) {
            Widget widest = (Widget) this.children.elementAt(0);
            for (int i = 1; i < childCount(); i++) {
                Widget next = (Widget) this.children.elementAt(i);
                if (widest.x + widest.getWidth() < next.x + next.getWidth()) {
                    widest = next;
                }
            }
            width = widest.x - this.x + widest.getWidth();
        }
        return width;
    }

    public final int getHeight() {
        int height = 0;
        if (childCount() > 0) {
            // Starting from the group's own y keeps the height from going negative when children
            // sit above it.
            int bottom = this.y;
            for (int i = 0; i < childCount(); i++) {
                Widget child;
                int childBottom;
                if ((childBottom = (child = (Widget) this.children.elementAt(i)).y + child.getHeight()) > bottom) {
                    bottom = childBottom;
                }
            }
            height = bottom - this.y;
        }
        return height;
    }

    /**
     * ORs the style bits into the current font, keeping its face and size.
     */
    public final void addFontStyle(int style) {
        this.font = Font.getFont(this.font.getFace(), this.font.getStyle() | style, this.font.getSize());
    }
}
