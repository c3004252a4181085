package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

/**
 * Fetches one URL on its own thread. done is set and waiters are notified even when the connection
 * fails.
 */
public final class PageLoader extends Thread {

	private String url = null;
	private HtmlDocument page = null;
	public boolean done = false;
	private CountingReader reader = null;
	private HtmlParser parser = null;

	public PageLoader(String url, HtmlDocument page)
	{
		this.url = UrlUtil.encodeSpaces(url);
		this.page = page;
	}

	public final void run()
	{
		if (this.url == null) {
			return;
		}
		
		HttpConnection http = null;
		InputStream input = null;
		try {
			http = UrlUtil.getInstance().openHttpConnection(this.url);
			if (http != null) {
				if ((input = http.openDataInputStream()) != null) {
					this.reader = new CountingReader(input,
							"UTF-8");
				}
			}
		} catch (IOException ioe) {
		}
		// Skips parsing when cancel() has already set done; the finally block closes what was
		// opened either way.
		try {
			if (this.reader != null && !this.done) {
				this.parser = new HtmlParser(this.reader,
						this.page);
				// Clearing the reader stops the finally block from closing it a second time, and
				// getLength then returns -1.
				this.reader.close();
				this.reader = null;
			}
		} catch (Exception e) {
			// A parse that fails, on a cut connection or on markup it cannot take (an image
			// width of "100%"), keeps what it parsed, and done is still set below.
		} finally {
			if (this.reader != null) {
				try {
					this.reader.close();
				} catch (IOException io) {
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException io) {
				}
			}
			if (http != null) {
				try {
					http.close();
				} catch (IOException io) {
				}
			}
		}
		this.done = true;
		// notifyAll needs the monitor; done is already true by the time waiters wake.
		synchronized (this) {
			notifyAll();
		}		
	}
	
	public final long getLength() {
		if (this.reader != null) {
			return this.reader.charsRead;
		} else {
			return -1L;
		}
	}

	/**
	 * The parser is set only once it has parsed the whole page, so a parse still running is
	 * stopped through its reader, whose next read then fails.
	 */
	public final void cancel() {
		this.done = true;
		CountingReader running = this.reader;
		if (running != null) {
			running.cancelled = true;
		}
		if (this.parser != null) {
			try {
				this.parser.parse(this.reader);
			} catch (IOException ioe) {
			}
		}
	}

}
