/*
 * Plays an HTTP connection in memory. The response body comes from bytes given to setInputBytes,
 * and whatever is written to the output stream is kept for getOutputBytes. Response code and
 * message are public fields set from outside. Most address, request and date getters return null
 * or 0, and the request setters do nothing, so only the body streams, the named header lookups,
 * the response code and message and the encoding return stored values.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

public final class MemoryHttpConnection implements HttpConnection {
    public String url;
    public String responseMessage;
    private ByteArrayOutputStream outputBuffer;
    private InputStream inputStream;
    /**
     * -1 means no response yet, and getResponseCode throws IOException for it, so a caller must
     * assign a code before reading one.
     */
    public int responseCode = -1;
    private String encoding;
    private Hashtable headers = new Hashtable(1);

    public MemoryHttpConnection() {
    }

    public MemoryHttpConnection(String url) {
        this();
        this.url = url;
    }

    public final String getURL() {
        return this.url;
    }

    public final String getProtocol() {
        return null;
    }

    public final String getHost() {
        return null;
    }

    public final String getFile() {
        return null;
    }

    public final String getRef() {
        return null;
    }

    public final String getQuery() {
        return null;
    }

    public final int getPort() {
        return 0;
    }

    public final String getRequestMethod() {
        return null;
    }

    public final void setRequestMethod(String method) throws IOException {
    }

    public final String getRequestProperty(String key) {
        return null;
    }

    public final void setRequestProperty(String key, String value) throws IOException {
    }

    public final int getResponseCode() throws IOException {
        if (this.responseCode == -1) {
            throw new IOException("Response code unavailable");
        }
        return this.responseCode;
    }

    public final String getResponseMessage() {
        return this.responseMessage;
    }

    public final long getExpiration() throws IOException {
        return 0L;
    }

    public final long getDate() throws IOException {
        return 0L;
    }

    public final long getLastModified() throws IOException {
        return 0L;
    }

    public final String getHeaderField(String name) {
        return (String) this.headers.get(name);
    }

    /**
     * Returns def both when the header is absent and when its value is not a decimal int, such as
     * "abc" or "12.5".
     */
    public final int getHeaderFieldInt(String name, int def) {
        if (!this.headers.containsKey(name)) {
            return def;
        }
        try {
            return Integer.parseInt((String) this.headers.get(name));
        } catch (NumberFormatException e) {
        }
        return def;
    }

    public final long getHeaderFieldDate(String name, long def) throws IOException {
        return 0L;
    }

    public final String getHeaderField(int n) throws IOException {
        return null;
    }

    public final String getHeaderFieldKey(int n) throws IOException {
        return null;
    }

    public final String getType() {
        return null;
    }

    public final String getEncoding() {
        return this.encoding;
    }

    public final long getLength() {
        return -1L;
    }

    /**
     * Returns the same stream on every call, or null before setInputBytes, so a second reader
     * continues where the first stopped.
     */
    public final InputStream openInputStream() {
        return this.inputStream;
    }

    public final DataInputStream openDataInputStream() {
        if (this.inputStream != null) {
            return new DataInputStream(this.inputStream);
        }
        return null;
    }

    /**
     * Closing a byte-array stream has no effect on its data, so getOutputBytes still returns what
     * was written after close.
     */
    public final void close() throws IOException {
        if (this.inputStream != null) {
            this.inputStream.close();
        }
        if (this.outputBuffer != null) {
            this.outputBuffer.close();
        }
    }

    /**
     * The buffer is created on first use, and later calls return the same one, so separate writes
     * through it pile up in order.
     */
    public final OutputStream openOutputStream() {
        if (this.outputBuffer == null) {
            this.outputBuffer = new ByteArrayOutputStream(128);
        }
        return this.outputBuffer;
    }

    public final DataOutputStream openDataOutputStream() {
        return new DataOutputStream(openOutputStream());
    }

    /**
     * Null when no output stream was ever opened; otherwise a fresh copy of all bytes written so
     * far.
     */
    public final byte[] getOutputBytes() {
        if (this.outputBuffer != null) {
            return this.outputBuffer.toByteArray();
        }
        return null;
    }

    /**
     * Replaces any earlier input stream without closing it.
     */
    public final void setInputBytes(byte[] data) {
        this.inputStream = new ByteArrayInputStream(data);
    }
}
