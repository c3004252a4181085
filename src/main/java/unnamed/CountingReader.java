package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Counts characters returned by the decoding reader, not bytes taken from the underlying stream.
 */
public final class CountingReader extends InputStreamReader {
    public long charsRead = 0L;
    /** Set by PageLoader.cancel: every read from then on fails, which ends the parse. */
    public boolean cancelled = false;

    public CountingReader(InputStream paramInputStream, String paramString) throws UnsupportedEncodingException {
        super(paramInputStream, paramString);
    }

    public final int read() throws IOException {
        this.charsRead += 1L;
        return super.read();
    }

    public final int read(char[] paramArrayOfChar, int paramInt1, int paramInt2) throws IOException {
        int i = super.read(paramArrayOfChar, paramInt1, paramInt2);
        if (this.cancelled) {
            throw new IOException();
        }
        this.charsRead += i;
        return i;
    }

    /**
     * Adds only the number actually skipped, which may be fewer than requested.
     */
    public final long skip(long paramLong) throws IOException {
        long l = super.skip(paramLong);
        this.charsRead += l;
        return l;
    }
}
