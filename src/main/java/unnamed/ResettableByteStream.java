/*
 * Lets one ByteArrayInputStream be reused over new arrays, with the readable end set separately.
 */
package unnamed;

import java.io.ByteArrayInputStream;

public final class ResettableByteStream extends ByteArrayInputStream {
	public ResettableByteStream(byte[] data) {
		super(data);
	}

	public final void setBuffer(byte[] newBuf) {
		buf = newBuf;
		// Moves the read position back to the mark, which is 0 unless mark was called.
		super.reset();
	}

	public final void setCount(int newCount) {
		count = newCount;
	}
}
