/*
 * Decodes base64 text from a CharSource into an OutputStream and returns the number of bytes
 * produced. A static block fills DECODE_TABLE from ALPHABET. decode reads groups of four
 * characters, skipping whitespace between them, and passes the last four characters to decodeTail,
 * which checks them for padding.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class Base64Decoder {

	public final static byte[] ALPHABET = { 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84,
		85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113,
		114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};
	public static byte PAD = 61;
	/**
	 * Maps each character in ALPHABET to its position in that table. All other entries stay 0.
	 */
	public final static byte[] DECODE_TABLE = new byte[128];

	static {

		for (int i = 0; i < ALPHABET.length; i++) {
			DECODE_TABLE[ALPHABET[i]] = (byte) i;
		}
	}

	private static boolean isWhitespace(char c) {
		if ((c == '\n') || (c == '\r') || (c == '\t') || (c == ' ')) {
			return true;
		}
		return false;
	}

	// Decodes the base64 text of s into o and returns the number of bytes written.
	public final static int decode(CharSource s, OutputStream o) throws IOException {
		int count = 0;

		int i = s.length();

		// Trailing whitespace is trimmed first so that the last four characters are real data.
		while ((i > 0) && (isWhitespace(s.charAt(i - 1)))) {
			i--;
		}

		// The loop stops before the last four characters, which decodeTail handles because they
		// may contain padding.
		int end = i - 4;
		int j = skipWhitespace(s, 0, end);
		while (j < end) {
			byte b1 = DECODE_TABLE[s.charAt(j++)];
			j = skipWhitespace(s, j, end);
			byte b2 = DECODE_TABLE[s.charAt(j++)];
			j = skipWhitespace(s, j, end);
			byte b3 = DECODE_TABLE[s.charAt(j++)];
			j = skipWhitespace(s, j, end);
			byte b4 = DECODE_TABLE[s.charAt(j++)];

			// Four 6-bit values are packed into three bytes, and write keeps only the low 8 bits
			// of each result. For example, the values 1, 2, 3 and 4 give the bytes 4, 32 and 196.
			o.write((b1 << 2) | (b2 >> 4));
			o.write((b2 << 4) | (b3 >> 2));
			o.write((b3 << 6) | b4);
			count += 3;
			j = skipWhitespace(s, j, end);
		}

		count += decodeTail(o, s.charAt(i - 4), s.charAt(i - 3), s.charAt(i - 2), s.charAt(i - 1));

		return count;
	}

	private static int decodeTail(OutputStream o, char c1, char c2, char c3, char c4) throws IOException {
		// Padding in the third position yields one byte, padding only in the fourth yields two,
		// and no padding yields three.
		if (c3 == PAD) {
			byte b1 = DECODE_TABLE[c1];
			byte b2 = DECODE_TABLE[c2];

			o.write((b1 << 2) | (b2 >> 4));
			return 1;
		}
		if (c4 == PAD) {
			byte b1 = DECODE_TABLE[c1];
			byte b2 = DECODE_TABLE[c2];
			byte b3 = DECODE_TABLE[c3];

			o.write((b1 << 2) | (b2 >> 4));
			o.write((b2 << 4) | (b3 >> 2));

			return 2;
		}
		byte b1 = DECODE_TABLE[c1];
		byte b2 = DECODE_TABLE[c2];
		byte b3 = DECODE_TABLE[c3];
		byte b4 = DECODE_TABLE[c4];

		o.write((b1 << 2) | (b2 >> 4));
		o.write((b2 << 4) | (b3 >> 2));
		o.write((b3 << 6) | b4);
		return 3;
	}

	private static int skipWhitespace(CharSource s, int i, int end) {
		while ((i < end) && (isWhitespace(s.charAt(i)))) {
			i++;
		}
		return i;
	}
}
