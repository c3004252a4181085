package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

public final class UrlLoader {

    private String url = null;

    private RenderDocument document = null;

    public boolean aborted = false;

    private CountingReader reader = null;
    private Parser parser = null;

    public UrlLoader(String url, RenderDocument document) {
        this.url = url;
        this.document = document;
    }

    public final int load() throws InterruptedException {
        int code             = -1;

        if (this.url != null) {
            HttpConnection http  = null;
            InputStream stream   = null;
            try {
                if(this.url.startsWith("file:///")){
                    stream = this.getClass().getResourceAsStream(url.substring(7));
                }else {
                    if(AppContext.isOffline()) {
                        http = new MemoryHttpConnection(this.url);
                        AppContext.getDownloader().register((MemoryHttpConnection) http);
                    } else {
                        http = ConnectionFactory.getInstance().open(this.url);
                    }

                    if (http != null && !this.aborted) {
                        // Each Thread.sleep(0) between stages is a point where
                        // InterruptedException can leave load and reach its caller.
                        Thread.sleep(0);
                        code = http.getResponseCode();
                        stream = http.openDataInputStream();
                    }
                }
                
                // With no stream, or after an abort, the document gets caption text 10 and a
                // message block instead of parsed content.
                if (stream != null && !this.aborted) {
                    Thread.sleep(0);
                    // The stream is decoded as UTF-8, and the reader counts characters for
                    // getContentLength.
                    this.reader = new CountingReader(stream, "UTF-8");
                } else {
                    // Tell doc the page's caption.
                    this.document.caption = AppContext.getInstance().getString(10);
                    this.document.add((Object) new TextBlock(this.document,
                            AppContext.getInstance().getString(11)));
                }

                
                // initialize and invoke the parser
                if (this.reader != null && !this.aborted) {
                    Thread.sleep(0);
                    this.parser = new Parser(this.reader, this.document);

                    Thread.sleep(0);
                    this.parser.parse();
                    // Closing and clearing the reader here stops finally from closing it again.
                    // After this, getContentLength returns -1.
                    this.reader.close();
                    this.reader = null;
                }
            } catch (IOException e) {
                // with both a connection and a stream the failure came while parsing,
                // otherwise it is a connection error
                String reason = (http == null || stream == null) 
                                ? AppContext.getInstance().getString(11)
                                : "Exception while parsing ";
                this.document.add((Object) new TextBlock(this.document,
                        reason + e.toString()));
            } finally {
                // Whatever path load took, the loader ends up marked aborted, and the reader,
                // stream and connection are closed with close errors ignored.
                this.aborted = true;
                if (this.reader != null) {
                    try {
                        this.reader.close();
                    }
                    catch (IOException ex) {}
                }
                if (stream != null) {
                    try {
                        stream.close();
                    }
                    catch (IOException ex) {}
                }
                if (http != null) {
                    try {
                        http.close();
                    } catch (IOException ex) {
                    }
                }
            }
        }
        
       
        return code;
    }
    
    /**
     * Returns the characters read so far only while a reader exists, from stream opening until the
     * parse finishes, and -1 otherwise.
     */
    public final long getContentLength() {
        long contentLength = -1;
        
        if (this.reader != null)
            contentLength = this.reader.charsRead;
            
        return contentLength;
    }
    
    /**
     * Sets the flag that load checks between stages and, once a parser exists, passes the abort on
     * to it.
     */
    public final synchronized void abort() {
        this.aborted = true;

        if (this.parser != null)
            this.parser.abort();
    }
}
