/*
 * Draws a wrapped block of text. layoutContent splits text into lines that fit the given width and
 * records the block's height and widest line, and paintContent draws those lines aligned right,
 * centred or left. setText and setFont store the new value and call invalidate. lines is filled
 * only by layoutContent, so paintContent relies on a layout having run after non-null text was
 * set.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextItem extends FormItem {

    public String text;
    public int color;
    public Font font;
    public String[] lines;

    public TextItem(String label, String text) {
        this(label, text, 0);
    }

    public TextItem(String label, String text, Style style) {
        this(label, text, 0, style);
    }

    public TextItem(String label, String text, int alignment) {
        this(label, text, alignment, null);
    }

    public TextItem(String label, String text, int alignment, Style style) {
        super(label, 0, alignment, style);
        this.text = text;
    }

    public final void setText(String value) {
        text = value;
        // A null text also clears lines, and paintContent skips drawing while text is null.
        if (value == null) {
            lines = null;
            invalidate();
        } else {
            invalidate();
        }
    }

    public final void setFont(Font value) {
        font = value;
        invalidate();
    }

    public void layoutContent(int maxWidth, int maxHeight) {
        // The default font is used only when there is text and no font has been set or styled.
        if (text != null && font == null) {
            font = Font.getDefaultFont();
        }
        if (text == null) {
            baseline = 0;
            extraWidth = 0;
        } else {

            String[] wrappedLines = TextUtil.wrap(text, font, maxWidth, maxHeight);

            int lineHeight = font.getHeight();
            // marginLeft serves as the spacing between lines. Example: 3 lines with font height 12
            // and marginLeft 2 give 3 * 14 - 2 = 40.
            baseline = wrappedLines.length * (lineHeight + marginLeft) - marginLeft;
            int maxLineWidth = 0;
            for (int i = 0; i < wrappedLines.length; i++) {
                String lineText = wrappedLines[i];
                int lineWidth = font.stringWidth(lineText);
                if (lineWidth > maxLineWidth) {
                    maxLineWidth = lineWidth;
                }
            }
            extraWidth = maxLineWidth;
            lines = wrappedLines;
        }
    }

    public void paintContent(int x, int y, int left, int right, Graphics g) {

        if (text != null) {
            g.setFont(font);
            g.setColor(color);

            // Uses the same spacing as layoutContent, so the drawn lines match the measured
            // height.
            int lineHeight = font.getHeight() + marginLeft;
            int lineY = y;
            int startX = x;
            int centerX = 0;
            if (centerHorizontal) {
                centerX = left + (right - left) / 2;
            }
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];

                // centered/right aligned paths
                if (rightAligned) {
                    g.drawString(line, right, lineY,
                        Graphics.RIGHT | Graphics.TOP);
                } else if (centerHorizontal) {
                    g.drawString(line, centerX, lineY,
                        Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.drawString(line, startX, lineY,
                        Graphics.LEFT | Graphics.TOP);
                }
                // only the first line starts at x
                startX = left;
                lineY += lineHeight;
            }
        }
    }

    /**
     * The style's font replaces any font set earlier with setFont.
     */
    public void applyStyle(Style style) {
        super.applyStyle(style);
        color = style.color;
        font = style.font;
    }
}
