/*
 * Serves the bytes of sentences as an input stream and collects output in one static buffer shared
 * by every instance. open returns the same object, and both its close and the input stream's close
 * set one flag that makes later reads throw.
 */
package org.microemu.cldc.nmea;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

import org.microemu.cldc.ClosedConnection;

/** Test GPS device for "nmea:" URLs: sends {@link #sentences}, then a line end every 20 ms until closed (or, with {@link #ends}, the end of the stream); keeps what the phone writes. */
public final class Connection implements ClosedConnection, StreamConnection {

    public static volatile String sentences = "";
    public static volatile boolean ends;
    public static final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private volatile boolean closed;

    public javax.microedition.io.Connection open(String name) throws IOException {
        return this;
    }

    public InputStream openInputStream() throws IOException {
        // sentences is read once here, so changing it later does not affect a stream already open.
        final InputStream data = new ByteArrayInputStream(sentences.getBytes("US-ASCII"));
        return new InputStream() {
            public int read() throws IOException {
                if (closed) throw new IOException("closed");
                int b = data.read();
                // Once the data is used up and ends is false, each read sleeps then returns a line
                // end, so the reader never sees end of stream.
                if (b >= 0 || ends) return b;
                try { Thread.sleep(20); } catch (InterruptedException e) { throw new IOException(e); }
                return '\n';
            }
            public int read(byte[] b, int off, int len) throws IOException {
                int n = data.read(b, off, len);
                // An exhausted buffer falls back to one single-byte read: a line end after 20 ms,
                // or -1 with ends.
                return n > 0 ? n : super.read(b, off, 1);
            }
            // Counts only the remaining data, giving 0 once it is used up even though reads
            // continue.
            public int available() throws IOException { return data.available(); }
            public void close() { closed = true; }
        };
    }

    public DataInputStream openDataInputStream() { return null; }

    public OutputStream openOutputStream() { return written; }

    public DataOutputStream openDataOutputStream() { return null; }

    public void close() { closed = true; }
}
