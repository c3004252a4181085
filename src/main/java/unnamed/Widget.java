package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Widget {
    public short x = 0;
    public short y = 0;
    public short width = 0;
    public short height = 0;
    public boolean visible = true;
    public int foreground = 0x000000;
    public int background = 0xFFFFFF;
    public Font font;
    public ItemGroup parent;

    /**
     * A null parent keeps the defaults of black on white with no font.
     */
    public Widget(ItemGroup parent) {

        if (parent != null) {
            foreground = parent.foreground;
            background = parent.background;
            font = parent.font;
        } 

        this.parent = parent;
    }

    public abstract void paint(Graphics g);
    public abstract void layout(HtmlDocument viewport);

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;   
    }

    /** Older (RenderDocument) widgets' names for getWidth and getHeight. */
    public int getContentWidth() {
        return getWidth();
    }

    public int getContentHeight() {
        return getHeight();
    }

    /** Clears state built by the last layout; containers then reset their children. */
    public void resetChildren() {
    }

    /** Places the widget against an older RenderDocument page; plain widgets take no place there. */
    public void layoutChildren(RenderDocument doc) {
    }

    /**
     * Position and size are stored as shorts, so values outside -32768..32767 wrap when cast.
     */
    public final void setX(int x) {
        this.x = (short)x;
    }

    public final void setWidth(int width) {
        this.width = (short)width;
    }

    
}
