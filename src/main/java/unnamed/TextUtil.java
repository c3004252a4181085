package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Line wrapping and splitting for form text.
 */
public final class TextUtil {

	private TextUtil() {
	}

	/**
	 * Splits s at every sep; "a,,b" gives "a", "", "b".
	 */
	public static String[] split(String s, char sep) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		while ((end = s.indexOf(sep, start)) != -1) {
			parts.addElement(s.substring(start, end));
			start = end + 1;
		}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * Breaks text into lines at spaces and '\n'. The first line may be firstLineWidth wide, the
	 * others lineWidth. A word longer than a line is broken between characters.
	 */
	public static String[] wrap(String text, Font f, int firstLineWidth, int lineWidth) {
		Vector lines = new Vector();
		int width = firstLineWidth;
		int length = text.length();
		int lineStart = 0;
		while (lineStart <= length) {
			int newline = text.indexOf('\n', lineStart);
			int paragraphEnd = newline == -1 ? length : newline;
			// Fill lines from this paragraph until it is used up.
			while (true) {
				if (f.substringWidth(text, lineStart, paragraphEnd - lineStart) <= width) {
					lines.addElement(text.substring(lineStart, paragraphEnd));
					width = lineWidth;
					break;
				}
				int breakAt = -1;
				for (int i = lineStart + 1; i < paragraphEnd; i++) {
					if (text.charAt(i) == ' ' && f.substringWidth(text, lineStart, i - lineStart) <= width) {
						breakAt = i;
					}
				}
				int next;
				if (breakAt == -1) {
					// No space fits: take as many characters as fit, at least one.
					breakAt = lineStart + 1;
					while (breakAt < paragraphEnd
							&& f.substringWidth(text, lineStart, breakAt + 1 - lineStart) <= width) {
						breakAt++;
					}
					next = breakAt;
				} else {
					next = breakAt + 1;
				}
				lines.addElement(text.substring(lineStart, breakAt));
				width = lineWidth;
				lineStart = next;
			}
			if (newline == -1) {
				break;
			}
			lineStart = newline + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
