package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Fetches batches of map tiles over one kept-alive socket to the map server: requestAll sends
 * all GET requests at once (HTTP/1.1 pipelining), then each execute reads the next response in
 * request order. A connection that cannot be opened makes it unavailable, and the tile
 * loader then falls back to single HTTP requests.
 */
public final class PipelinedConnection {
    private static PipelinedConnection instance;

    private final String host;
    private StreamConnection connection;
    private InputStream input;
    private OutputStream output;
    private boolean available;
    private int responseCode;
    private int length;
    private byte[] data;

    private PipelinedConnection(String host) {
        this.host = host;
    }

    /**
     * @param host the server as host:port
     */
    public static final void init(String host) {
        instance = new PipelinedConnection(host);
    }

    public static final PipelinedConnection getInstance() {
        return instance;
    }

    public final boolean isAvailable() {
        return available;
    }

    /**
     * Opens the connection; available stays false when that fails.
     */
    public final synchronized void start() throws IOException {
        open();
    }

    /**
     * Sends a GET for each server-relative url, reopening the connection if it was cancelled.
     */
    public final synchronized void requestAll(String[] urls) throws IOException {
        if (connection == null) {
            open();
        }
        StringBuffer request = new StringBuffer(urls.length * 160);
        for (int i = 0; i < urls.length; i++) {
            request.append("GET ").append(urls[i]).append(" HTTP/1.1\r\nHost: ").append(host)
                    .append("\r\nConnection: keep-alive\r\n\r\n");
        }
        try {
            output.write(request.toString().getBytes());
            output.flush();
        } catch (IOException e) {
            cancel();
            throw e;
        }
    }

    /**
     * Reads the next response. Its status, Content-Length (-1 when absent) and body are then
     * given by getResponseCode, getLength and getData.
     */
    public final synchronized void execute() throws IOException {
        responseCode = 0;
        length = -1;
        data = null;
        if (input == null) {
            throw new IOException("No connection");
        }
        try {
            String status = readLine();
            int space = status.indexOf(' ');
            responseCode = Integer.parseInt(status.substring(space + 1, space + 4));
            boolean close = false;
            String line;
            while ((line = readLine()).length() != 0) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = line.substring(0, colon).trim().toLowerCase();
                String value = line.substring(colon + 1).trim();
                if (name.equals("content-length")) {
                    length = Integer.parseInt(value);
                } else if (name.equals("connection") && value.toLowerCase().equals("close")) {
                    close = true;
                }
            }
            if (length >= 0) {
                data = new byte[length];
                int n = 0;
                while (n < length) {
                    int r = input.read(data, n, length - n);
                    if (r < 0) {
                        throw new IOException("Connection closed");
                    }
                    n += r;
                }
            } else {
                // Without a length the body runs to the end of the connection.
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                int b;
                while ((b = input.read()) >= 0) {
                    body.write(b);
                }
                data = body.toByteArray();
                close = true;
            }
            if (close) {
                cancel();
            }
        } catch (RuntimeException e) {
            cancel();
            throw new IOException("Bad response");
        } catch (IOException e) {
            cancel();
            throw e;
        }
    }

    public final int getResponseCode() {
        return responseCode;
    }

    public final int getLength() {
        return length;
    }

    public final byte[] getData() {
        return data;
    }

    /**
     * Drops the connection and any responses still due on it.
     */
    public final synchronized void cancel() {
        try {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
        }
        input = null;
        output = null;
        connection = null;
    }

    private void open() throws IOException {
        available = false;
        connection = (StreamConnection) Connector.open("socket://" + host);
        try {
            input = connection.openInputStream();
            output = connection.openOutputStream();
        } catch (IOException e) {
            cancel();
            throw e;
        }
        available = true;
    }

    private String readLine() throws IOException {
        StringBuffer line = new StringBuffer(80);
        int b;
        while ((b = input.read()) != '\n') {
            if (b < 0) {
                throw new IOException("Connection closed");
            }
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }
}
