package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Lookup tables for HTML and CSS tokens.
 * Holds string-to-value mappings for HTML tag names, attribute names,
 * font styling keywords, named colors, and input element types.
 *
 * <p>Also provides static helper methods for looking up token values
 * ({@link #lookupValue(CharSource, String[], int[])}) and color values
 * ({@link #parseColor(CharSource)}).
 */
public final class HtmlTables {

    /** Known HTML element tag names. */
    public static final String[] htmlTags = new String[]{
        "br", "img", "input", "a", "h1", "h2", "h3", "ul", "ol", "li",
        "p", "form", "table", "tr", "th", "td", "title", "body",
        "head", "html", "textstyle", "i", "b", "select", "option", "hr"
    };

    /** Known HTML attribute names. */
    public static final String[] attributeNames = new String[]{
        "STYLE", "href", "rel", "alt", "src", "width", "height",
        "type", "name", "value", "action", "method", "face", "size", "color"
    };

    /** Named font family values. */
    public static final String[] fontFamilies = new String[]{
        "monospace", "proportional", "system"
    };

    /** Font face flags corresponding to {@link #fontFamilies}. */
    public static final int[] fontFlags = new int[]{
        Font.FACE_MONOSPACE, Font.FACE_PROPORTIONAL, Font.FACE_SYSTEM
    };

    /** Named text sizes corresponding to {@link #fontSizeValues}. */
    public static final String[] fontSizeNames = new String[]{
        "small", "medium", "large", "x-large", "xx-large"
    };

    /** Font size constants corresponding to {@link #fontSizeNames}. */
    public static final int[] fontSizeValues = new int[]{
        Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_MEDIUM, Font.SIZE_LARGE, Font.SIZE_LARGE
    };

    /** Named font style values. */
    public static final String[] fontStyleNames = new String[]{
        "bold", "italic", "plain", "underline"
    };

    /** Font style constants corresponding to {@link #fontStyleNames}. */
    public static final int[] fontStyleFlags = new int[]{
        Font.STYLE_BOLD, Font.STYLE_ITALIC, Font.STYLE_PLAIN, Font.STYLE_UNDERLINED
    };

    // -------------------------------------------------------------------------
    // Named CSS color keywords and their 24-bit RGB values
    // -------------------------------------------------------------------------

    /** CSS named color keywords, parallel to {@link #colorValues}. */
    public static final String[] colorNames = new String[]{
        "yellow", "white", "teal", "silver", "red", "purple",
        "olive", "navy", "maroon", "lime", "green", "gray",
        "fuchsia", "blue", "black", "aqua"
    };

    /** 24-bit RGB values corresponding to {@link #colorNames} entries. */
    public static final int[] colorValues = new int[]{
        16776960, 16777215, 32896, 12632256, 16711680, 8388736,
        8421376, 128, 8388608, 65280, 32768, 8421504,
        16711935, 255, 0, 65535
    };

    /** Supported HTML &lt;input&gt; element type attribute values. */
    public static final String[] inputTypes = new String[]{
        "text", "numeric", "submit", "checkbox", "hidden"
    };

    /** Supported inline CSS style property names. */
    public static final String[] cssProperties = new String[]{
        "font-size", "font-weight", "font-style", "color", "background-color"
    };

    /** Bold system font, large size. */
    public static final Font largeBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    /** Bold system font, medium size. */
    public static final Font mediumBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /** Bold system font, small size. */
    public static final Font smallBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /** Plain system font, small size. */
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /** Highlight colour of links and focused controls. */
    public static final int accent = 0x203D69;

    /**
     * Parses a hex color, a comma-separated color function value, or a named color keyword
     * from the given cursor window and returns a 24-bit 0xRRGGBB integer.
     *
     * <p>Supported formats:
     * <ul>
     *   <li>Hex color: {@code #RRGGBB}</li>
     *   <li>Function form: {@code rgb(r,g,b)}</li>
     *   <li>Named color keyword (from {@link #colorNames})</li>
     * </ul>
     *
     * @param cursor the cursor positioned at the color value to parse; may be {@code null}
     * @return the color as a 24-bit RGB integer, or {@code -1} if parsing fails
     */
    public static final int parseColor(CharSource cursor) {
        // A null cursor gives -1, the same as an unknown keyword. Black is 0, so callers must test
        // for -1, not for 0.
        if (cursor == null) {
            return -1;
        }

        int first = cursor.charAt(0);
        int index;
        // The tests run in this order, so a leading '#' always takes the hex branch even if the
        // text also holds a comma. A comma at index 0 does not count, and such text falls through
        // to the keyword lookup.
        if (first == '#') {
            // Hex color code: #RRGGBB
            return cursor.skip(1).hexToInt();
        } else if ((index = cursor.indexOf(',')) > 0) {
            // rgb(r, g, b) function
            System.out.println(new StringBuffer().append("Parsing a color: ").append(cursor.toString()).toString());
            // subSlice and setRange below move this cursor's window, so the caller's window
            // is saved here and restored before the rgb result is returned.
            int savedStart = cursor.start;
            int savedEnd = cursor.end;
            // Move the window to the contents between the parentheses
            int parenOpen = cursor.indexOf('(');
            int parenClose = cursor.indexOf(')');
            // Narrows the window to the text inside the parentheses. For "rgb(1,2,3)", '(' is at 3
            // and ')' at 9, giving subSlice(4, 5) = "1,2,3".
            cursor.subSlice(parenOpen + 1, parenClose - parenOpen - 1);

            // Parse the red component
            int windowStart = cursor.start;
            int windowEnd = cursor.end;
            // Comma offsets are relative to the narrowed window, while windowStart is absolute, so
            // each component start is rebuilt from it. For "1,2,3" at windowStart 4, green starts
            // at 4+1+1 = 6 and blue at 4+1+1+1+1 = 8.
            int firstCommaIndex = cursor.indexOf(',');
            int red = cursor.subSlice(0, firstCommaIndex).trim().toInt();

            // Advance past the first comma and parse the green component
            cursor.setRange(windowStart + firstCommaIndex + 1, windowEnd);
            int secondCommaIndex = cursor.indexOf(',');
            int green = cursor.subSlice(0, secondCommaIndex).trim().toInt();

            // Advance past the second comma and parse the blue component (no trailing comma)
            cursor.setRange(windowStart + firstCommaIndex + 1 + secondCommaIndex + 1, windowEnd);
            int blue = cursor.trim().toInt();

            // Restore the original window
            cursor.setRange(savedStart, savedEnd);
            // Components are shifted, not clamped. rgb(255,128,0) gives 16711680 + 32768 + 0 =
            // 16744448 (0xFF8000), and a component above 255 spills into the next higher byte.
            return (red << 16) + (green << 8) + blue;
        } else {
            // Named color keyword lookup
            index = cursor.indexIn(colorNames);
            // The index from indexIn is used directly into colorValues, so colorNames and
            // colorValues must stay parallel and equal in length.
            if (index != -1) {
                return colorValues[index];
            } else {
                return -1;
            }
        }
    }

    /**
     * Looks up a string token in a names array and returns the corresponding
     * value from the parallel values array.
     *
     * @param cursor the cursor containing the token to look up; may be {@code null}
     * @param names  the array of recognized string tokens
     * @param values the parallel array of integer values
     * @return the value corresponding to the matched token, or {@code 0} if not found
     */
    public static final int lookupValue(CharSource cursor, String[] names, int[] values) {
        if (cursor == null) {
            return 0;
        }

        int index;
        // 0 means both "no match" and "null cursor", yet 0 is also a real entry, for example
        // "system" in fontFlags and "plain" in fontStyleFlags.
        return ((index = cursor.indexIn(names)) != -1) ? values[index] : 0;
    }
}
