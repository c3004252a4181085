/*
 * Draws one line of text that scrolls horizontally when wider than its laid-out width and is
 * centred otherwise. layoutContent measures the text and sets the starting offset, step advances
 * that offset on each call, and paintContent draws the text shifted left by it. Nothing is drawn
 * while hidden is set or while the owner has an overlay.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollingLabel extends ScrollLabel {
    
    private int textWidth;
    private int scrollOffset;
    private int scrollStep;
    private String text;
    private Font font;
    private int textColor;
    public boolean hidden;
    private ScreenManager owner;

    public ScrollingLabel(final ScreenManager owner, final Style attributes) {
        super(" ", attributes);
        this.text = " ";
        this.scrollStep = 2;
        final String[] list = {
                "This is the main menu. From here you can select which action to take",
                "From here you can customize you application",
                "To select an origin or a destination, use the joystick to scroll to the top fields and press the fire button",
                "Please select how the point of origin should be decided.....",
                "All hail Alex.........."
        };
        this.owner = owner;
    }

    /**
     * Returns the medium font's height whatever size limits are passed.
     */
    public final int getFontHeight(final int maxWidth, final int maxHeight) {
        if (this.font == null) {
            // A proportional, plain, medium font, created on first use by either this method or
            // layoutContent.
            this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        }
        return this.font.getHeight();
    }

    public final void setText(final String text) {
        // A null text becomes a single space, and any new text clears hidden and the measured
        // flag.
        if (text == null) {
            this.text = " ";
        } else {
            this.text = text;
        }
        this.hidden = false;
        this.measured = false;
        super.setText(this.text);
    }

    public final void layoutContent(final int maxWidth, final int maxHeight) {
        if (this.font == null) {
            this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        }
        this.textWidth = this.font.stringWidth(this.text);
        this.extraWidth = maxWidth;
        this.baseline = this.font.getHeight();
        // Wide text starts a third of the width in from the left; short text is centred. Example:
        // width 240 and text width 100 give offset -70, so paintContent draws at x+70.
        if (this.textWidth > this.extraWidth) {
            this.scrollOffset = -(this.extraWidth / 3);
        } else {
            this.scrollOffset = -((this.extraWidth - this.textWidth) / 2);
        }
        super.layoutContent(maxWidth, maxHeight);
    }

    public final void paintContent(final int x, final int y, final int left, final int right,
                                final Graphics graphics) {
        if (this.hidden) {
            return;
        }
        if (this.owner.overlay == null) {
            // Subtracting the offset moves the text right while it is negative and left once it
            // grows positive.
            final int textX = x - this.scrollOffset;
            graphics.setColor(this.textColor);
            graphics.setFont(this.font);
            graphics.drawString(this.text, textX, y - 17, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final boolean step() {
        // Text that fits never moves; step returns true in every case.
        if (this.textWidth <= this.extraWidth) {
            return true;
        }
        // Moves 2 pixels per call until the text has slid fully past the left edge, then restarts
        // at -extraWidth, just off the right side of the area.
        if (this.scrollOffset < this.textWidth) {
            this.scrollOffset += this.scrollStep;
        } else {
            this.scrollOffset = -this.extraWidth;
        }
        return true;
    }
}
