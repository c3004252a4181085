package unnamed;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Helper for persisted text fields.
 */
public final class StringIO {

	private StringIO() {
	}

	/**
	 * Writes s as UTF and reports whether it was worth storing, i.e. not empty.
	 */
	public static final boolean writeString(String s, DataOutput out) throws IOException {
		out.writeUTF(s);
		return s.length() != 0;
	}
}
