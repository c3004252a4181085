package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Marquee label that shows one line of the text at a time and moves it left by scrollStep pixels
 * each time step is called.
 */
public class ScrollLabel extends FormItem {

    private Font font;
    private int color;
    private String[] lines;
    private String currentLine;
    private int lineWidth;
    private int scrollStep = 2;
    private int lineIndex;
    private int scrollX;

    public ScrollLabel(String text, Style style) {
        super(style);
        setText(text);
    }

    public void setText(String value) {
        lines = TextUtil.split(value, '\n');
        currentLine = lines[0];
        measured = false;
    }

    public void layoutContent(int maxWidth, int maxHeight) {
        if (font == null) {
            font = Font.getFont(
                Font.FACE_PROPORTIONAL,
                Font.STYLE_PLAIN,
                Font.SIZE_SMALL
            );
        }
        lineWidth = font.stringWidth(currentLine);
        extraWidth = maxWidth;
        baseline = font.getHeight();
        // Starting at minus the width puts the text just past the right edge, since paintContent
        // draws at x - scrollX.
        scrollX = -maxWidth;
    }

    public void paintContent(int x, int y, int left, int right, Graphics g) {
        int drawX = x - scrollX;
        g.setColor(color);
        g.setFont(font);
        g.drawString(currentLine, drawX, y, Graphics.LEFT | Graphics.TOP);
    }

    // Moves the text one step; once a line has scrolled out, the next line starts from the right edge.
    public boolean step() {
        // A line has fully left the box once scrollX reaches lineWidth. For example, with width
        // 100, step 2 and lineWidth 60, scrollX goes from -100 to 60 in 80 calls, and the 81st
        // call switches lines.
        if (scrollX < lineWidth) {
            scrollX += scrollStep;
        } else {
            scrollX = -extraWidth;
            lineIndex += 1;
            if (lineIndex >= lines.length) {
                lineIndex = 0;
            }
            currentLine = lines[lineIndex];
            lineWidth = font.stringWidth(currentLine);
        }
        return true;
    }

    public final void applyStyle(Style style) {
        font = style.font;
        color = style.color;
        super.applyStyle(style);
    }
}
