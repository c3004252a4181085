/*
 * Carries one HTTP exchange with the server. The caller supplies connection and outputStream, open
 * checks the response and opens an input stream that may be gzip-decoded, createParser reads the
 * reply, and handleResult turns the outcome into errorCode and a boolean. handleResult reads
 * parser only when the HTTP code is 200, so createParser must run after a successful open and
 * before handleResult. close releases whatever streams and connection are still held.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStoreException;

public final class HttpTask {
    private ReplyParser parser;
    private ServerConnection handler;
    public HttpConnection connection;
    public String url;
    public int responseCode;
    public InputStream inputStream;
    public OutputStream outputStream;
    public int transactionId;
    public int errorCode;

    public HttpTask(ServerConnection server, String url) {
        this.url = url;
        handler = server;
    }

    /**
     * Each resource is closed in its own try block, so a failure on one does not stop the others.
     * A field is cleared only when its close succeeds.
     */
    public final void close() {
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            } 
        } catch (IOException e) {};
        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            } 
        } catch (IOException e) {};
        try {
            if (connection != null) {
                connection.close();
                connection = null;
            } 
        } catch (IOException e) {};
    }

    public final RequestWriter openWriter() throws IOException {
        // Request bodies are written as UTF-8 and tagged with transactionId.
        return new RequestWriter(outputStream, "UTF-8", transactionId);
    }

    public final boolean open() throws IOException {
        // An IOException from getResponseCode is swallowed and leaves responseCode at 0. open then
        // returns false, and handleResult reports category 65536 with code 0.
        responseCode = 0;
        try {
            responseCode = connection.getResponseCode();
            if (responseCode == HttpConnection.HTTP_OK) {
                String type;
                // Only XML replies are accepted as a successful response
                if ((type = connection.getType()) == null || !type.startsWith("text/xml")) {
                    // A 200 reply with another content type is treated as a failed request. For
                    // example, text/html sets responseCode to 0, so open returns false.
                    responseCode = 0;
                } 
            } 
        } catch (IOException e) {}
            if (responseCode == HttpConnection.HTTP_OK) {
                // openInputStream sits outside the try block, so its IOException reaches the
                // caller.
                inputStream = connection.openInputStream();
                if ("gzip".equals(connection.getEncoding())) {
                    inputStream = new GzipInputStream(inputStream);
                } 
                return true;
            } else {
                return false;
            }    
    }

    public final ReplyParser createParser() throws InvalidDataException, IOException {
        return parser = new ReplyParser(inputStream, ServerConnection.replyEncoding);
    }

    /**
     * errorCode gets a category first argument (65536 times 1, 2, 4, 5, 6 or 8) plus the code.
     * The result is true only for -210, -211 and -208, or when handleFailure says so.
     */
    public final boolean handleResult() {
        // Every non-200 code, including the 0 set by open, is passed to handleFailure together
        // with this URL.
        if (responseCode != HttpConnection.HTTP_OK) {
            errorCode = ServerConnection.toErrorCode(65536, responseCode);
            return handler.handleFailure(url, responseCode);
        }
        int state;
        // resultState 2 ends with category 131072 and no code added.
        if ((state = parser.resultState) == 2) {
            errorCode = 131072;
            return false;
        }
        if (state == 3) {
            errorCode = 65536;
            return handler.handleFailure(url, 0);
        }
        if (state == 1) {
            int error = parser.statusCode;
            switch (error) {
                case -402:
                case -401:
                case -206:
                case -201:
                case -5: {
                    errorCode = ServerConnection.toErrorCode(262144, error);
                    return false;
                }
                case -210:
                case -211:
                    return true;
                case -208: {
                    // The user revision is stored with transactionId and the reply's authToken. A
                    // RecordStoreException is ignored and the result is still true.
                    try {
                        RecordStoreManager.getInstance().updateUserRevision(transactionId, parser.authToken);
                        return true;
                    } catch (RecordStoreException e) {
                        return true;
                    }
                }
                case -202:
                case -207: {
                    errorCode = ServerConnection.toErrorCode(327680, error);
                    return false;
                }
                default: {
                    // Codes -307 through -301 get category 393216 (6 × 65536), and every other
                    // unlisted code gets 524288 (8 × 65536). For example, -305 is placed in 393216
                    // and -100 in 524288.
                    if (error < -307 || error > -301) {
                        errorCode = ServerConnection.toErrorCode(524288, error);
                    } else {
                        errorCode = ServerConnection.toErrorCode(393216, error);
                    }
                    return false;
                }
            }
        } else {
            // Any resultState other than 1, 2 or 3 counts as success: errorCode is cleared and
            // markServerSucceeded is told this URL.
            errorCode = 0;
            handler.markServerSucceeded(url);
            return false;
        }
    }
}
