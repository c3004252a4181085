/*
 * Counts the chars read or skipped through a character reader over a byte stream, and lets another
 * thread end a parse by setting cancelled.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public final class CountingReader extends InputStreamReader {
    public long charsRead = 0L;
    /** Set by PageLoader.cancel: every read from then on fails, which ends the parse. */
    public boolean cancelled = false;

    public CountingReader(InputStream in, String encoding) throws UnsupportedEncodingException {
        super(in, encoding);
    }

    public final int read() throws IOException {
        this.charsRead += 1L;
        return super.read();
    }

    public final int read(char[] buffer, int offset, int length) throws IOException {
        // The flag is checked after the underlying read, so the chars of the failing call are
        // already consumed but not counted.
        int count = super.read(buffer, offset, length);
        if (this.cancelled) {
            throw new IOException();
        }
        this.charsRead += count;
        return count;
    }

    public final long skip(long n) throws IOException {
        long skipped = super.skip(n);
        this.charsRead += skipped;
        return skipped;
    }
}
