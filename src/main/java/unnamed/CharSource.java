package unnamed;

/**
 * A growable char buffer with a window [start, end) on it. The XML and HTML parsers append text
 * into it and then read values through the window without copying. Offsets given to charAt,
 * indexOf and subSlice are relative to start; setRange takes absolute buffer offsets.
 */
public final class CharSource {
    private char[] buffer;
    public int start;
    public int end;

    public CharSource(int capacity) {
        buffer = new char[capacity];
    }

    /**
     * Empties the buffer and the window.
     */
    public final void reset() {
        start = 0;
        end = 0;
    }

    /**
     * Appends at the end of the window, growing the buffer when full.
     */
    public final void append(char c) {
        if (end == buffer.length) {
            char[] bigger = new char[buffer.length * 2 + 16];
            System.arraycopy(buffer, 0, bigger, 0, end);
            buffer = bigger;
        }
        buffer[end++] = c;
    }

    public final int length() {
        return end - start;
    }

    public final char charAt(int i) {
        return buffer[start + i];
    }

    /**
     * Returns the first char of the window, or 0 when the window is empty.
     */
    public final char firstChar() {
        return start < end ? buffer[start] : 0;
    }

    public final CharSource setRange(int from, int to) {
        start = from;
        end = to;
        return this;
    }

    /**
     * Narrows the window to length chars from offset.
     */
    public final CharSource subSlice(int offset, int length) {
        start += offset;
        end = start + length;
        return this;
    }

    public final CharSource skip(int n) {
        start += n;
        return this;
    }

    /**
     * Drops chars up to ' ' at both ends of the window.
     */
    public final CharSource trim() {
        while (start < end && buffer[start] <= ' ') {
            start++;
        }
        while (end > start && buffer[end - 1] <= ' ') {
            end--;
        }
        return this;
    }

    /**
     * Returns the offset of c in the window, or -1.
     */
    public final int indexOf(char c) {
        for (int i = start; i < end; i++) {
            if (buffer[i] == c) {
                return i - start;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first entry equal to the window, or -1. Null entries never match.
     */
    public final int indexIn(String[] names) {
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null && matches(names[i])) {
                return i;
            }
        }
        return -1;
    }

    public final boolean matches(String s) {
        int n = end - start;
        if (s.length() != n) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            if (s.charAt(i) != buffer[start + i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for "true" and "1".
     */
    public final boolean booleanValue() {
        return matches("true") || matches("1");
    }

    /**
     * Throws NumberFormatException unless the window is a decimal int.
     */
    public final int toInt() {
        return Integer.parseInt(toString());
    }

    /**
     * Throws NumberFormatException unless the window is a hexadecimal int.
     */
    public final int hexToInt() {
        return Integer.parseInt(toString(), 16);
    }

    public final String toString() {
        return new String(buffer, start, end - start);
    }

    /**
     * Orders two texts ignoring case, for sorting names.
     */
    public static final int compare(String a, String b) {
        return a.toLowerCase().compareTo(b.toLowerCase());
    }
}
