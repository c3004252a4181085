/*
 * Wraps a stream so that single-byte reads wait for data by polling available, and fail with an
 * IOException once the limit is passed. End of stream becomes an EOFException instead of -1.
 * InputStream's default array reads call this read, so they wait too.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class TimeoutInputStream extends InputStream {

    private InputStream source = null;

    public TimeoutInputStream(InputStream source) {
        this.source = source;
    }

    public final int read() throws IOException, EOFException {
        int waitCount = 0;
        int byteRead = 0;

        // Polls every 250 ms and gives up after 140 attempts
        while (this.source.available() == 0) {
            waitCount++;
            // The count rises before the check, so the 141st empty poll throws after 140 sleeps of
            // 250 ms, which is about 35 seconds.
            if (waitCount > 140) {
                throw new IOException("Timeout WFInputStream.read()");
            }
            try {
                Thread.sleep(250L);
            } catch (Exception e) {
            }
        }

        byteRead = this.source.read();
        // Reached only after available reported data; a -1 here still ends with an exception
        // rather than a return value.
        if (byteRead == -1) {
            throw new EOFException("EOF error: WFInputStream.read()");
        }
        return byteRead;
    }

    public final int available() throws IOException {
        return this.source.available();
    }
}
