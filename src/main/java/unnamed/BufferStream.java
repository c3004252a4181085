/*
 * Exposes the stream's internal byte array and swaps in a caller's array, resetting the written
 * count to zero.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class BufferStream extends ByteArrayOutputStream {
    
    public BufferStream(final int n) {
        super(n);
    }

    public final byte[] getBuffer() {
        return this.buf;
    }

    public final void setBuffer(final byte[] buffer) {
        this.buf = buffer;
        super.reset();
    }
}
