package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainController {
    private BrowserCanvas canvas = null;

    private static MainController instance = null;
    public LinkHandler linkHandler = null;


    private LoaderThread loaderThread = null;
    public boolean loading = false;
    /** Cleared by the link handler on pages that must not be left with Back. */
    public boolean backAllowed = true;
    /** Set by the link handler; pages are never cached, so nothing reads it. */
    public boolean cacheEnabled = true;
	private Hashtable attributes = null;

	private MainController(Hashtable initAttributes) {
		attributes = initAttributes;
	}
	/**
	 * Singleton: only the first call builds the controller, so later calls ignore their midlet and
	 * attributes and return the existing instance.
	 */
	public static final MainController create(MIDlet midlet, Hashtable initAttributes) {
		System.gc();
		
		/* Initialize Main Controller */
        if (instance == null) {
        	instance = new MainController(initAttributes);

            /* Initialize screen */
        	instance.canvas = new GpsLoadingScreen(Display.getDisplay(midlet));
        }
        
        return instance;
    }
    
    // Retrieve MainController singleton instance.
    public static final MainController getInstance() {
        return instance;
    }
    
	public final Object lookup(Object key) {
		return attributes.get(key);
	}

    // Opens a URL; some schemes are handed over to the link handler.
    public final boolean openUrl(String url, boolean addToHistory, boolean requestOpenInBrowser) {
        if (url == null || url.length() == 0) return false;
    
        // Request to open in browser?
        if (requestOpenInBrowser && linkHandler != null) {
            linkHandler.openPlatformUrl(url);
            return true;
        }

        // A load already in progress on the current viewport is cancelled before anything new
        // starts. With no viewport yet, a blank one is installed and the canvas is shown.
        if (canvas.viewport != null) {
            ImageLoader loader;
            if ((loader = canvas.viewport.loader).isAlive()) {
                loader.cancel();
            }
        } else {
            canvas.setViewport(new HtmlDocument(new Point(0, instance.canvas.contentTop)));
            		
            instance.showCanvas();
        }
    
        // These schemes go to the link handler only when one is set. Otherwise they fall through
        // and are loaded like any other URL.
        if (url.startsWith("wf:") && linkHandler != null) {
            linkHandler.handleUrl(url);
            return true;
        }
        else if (url.startsWith("https:") && linkHandler != null) {
            linkHandler.openPlatformUrl(url);
            return true;
        }
        else if ((url.startsWith("callto:") || url.startsWith("wtai:")) && linkHandler != null) {
            linkHandler.handleUrl(url);
            return true;
        }
        
        startLoad(UrlUtil.resolveUrl(url), addToHistory);
        return true;
    }

	public final boolean showCanvas() {
		if (canvas == null) return false;
		
		// Display normal canvas.
		canvas.show();
		
		return true;
	}
    
	public static final void showStartPage() {
		instance.linkHandler.onCommand(CommonCommands.backCommand);
		System.gc();
	}
	
	public final void reload(boolean reloadPage) {
		if (reloadPage) {
			// Reloads the current history entry without pushing it again.
			startLoad(NavigationHistory.getInstance().currentUrl(), false);
		}
		else {
			canvas.updateCommands();
			canvas.repaint();
		}
	}
	
	/**
	 * Sets loading now; the loader thread clears it when it finishes. The focus list saved here is
	 * restored only if the load is cancelled. A load still running is cancelled and its focus list
	 * put back first; its thread then leaves the page, the focus list and the flag to this load.
	 */
	private void startLoad(String url, boolean addToHistory) {
		if (loading) {
			loaderThread.replaced = true;
			loaderThread.cancel();
			FocusList.getInstance().restore();
		}
		loading = true;
		FocusList.getInstance().saveAndClear();

		// The new page starts at the canvas's current contentTop. It is installed only after a
		// successful load.
		HtmlDocument page = new HtmlDocument(new Point(0, instance.canvas.contentTop));
		page.loader.canvas = canvas;
		
		loaderThread = new LoaderThread(url, page, addToHistory); loaderThread.start();
	}

	// Loads a page in the background and installs it on the canvas when done.
	private final class LoaderThread extends Thread {
			public String url = null;
			public HtmlDocument pending = null;
			public PageLoader worker = null;
			
			private boolean cancelled = false;
			// Set before a later load cancels it, so a thread woken by that cancel cannot put back
			// the focus list or clear the flag before loaderThread names the later load.
			private volatile boolean replaced = false;
			private boolean storeResult = true;
			
			public StringBuffer progressText = new StringBuffer("[");
			
			public final void cancel() {
				cancelled = true;
				worker.cancel();
			}
			
			// Formats the received size as e.g. "[1.5Kb]".
			public final String describeProgress() {
				// Keeps only the leading "[" so the buffer can be reused on each call.
				progressText.setLength(1);

				// Counts half-kilobytes. For example, 1536 bytes gives 3, shown as "1.5Kb".
				int halfKb = (int) (worker.getLength() / 512);

				progressText.append(halfKb / 2).append('.').append(((halfKb % 2) * 5)).append('K').append('b').append(']');
				return progressText.toString();                
			}

			public final void run() {

	    		worker.start();
	    		
	    		System.gc();
	    		
	    		// Wait for receiving page to load.
				synchronized (worker) {
					// Both flags are re-checked after every wake-up, so a spurious wake-up goes
					// back to waiting.
					while (cancelled == false && worker.done == false) {
						try {
							worker.wait();
						} catch (InterruptedException e) {}
					}
				}
				
				// Replaced by a later load (startLoad).
				if (replaced || loaderThread != this) {
					return;
				}
				
				// A cancelled load keeps the old page and puts back the focus list saved in
				// startLoad.
				if (cancelled == false) {
					getScreen(MainController.this).requestRedraw();
				    getScreen(MainController.this).setViewport(pending);
		        	if (storeResult == true) {
		        		// Add to navigation history.
				        NavigationHistory.getInstance().push(url);
		        	}
				} else {
					FocusList.getInstance().restore();
				}
	        	
	        	// Reclaim unused memory from old page.
	        	System.gc();

	        	// Clear the loading flag and refresh the screen.
	        	setLoading(MainController.this, false);
	        	MainController.this.reload(false);
			}
			
			LoaderThread(String pageUrl, HtmlDocument page, boolean addToHistory) {
				url = pageUrl; pending = page; storeResult = addToHistory;
				worker = new PageLoader(pageUrl, page);
			}
	}

	/**
	 * Returns "" before any load has started.
	 */
	public final String getLoadProgress() {
		return (loaderThread != null) ? loaderThread.describeProgress() : "";
	}

	/**
	 * Needs a prior startLoad, or loaderThread is null.
	 */
	public final void stopLoad() {
		loaderThread.cancel();
	}

	/* Accessors used by the loader thread */
	public static final BrowserCanvas getScreen(MainController controller) {
		return controller.canvas;
	}

	public static final boolean setLoading(MainController controller, boolean loading) {
		return controller.loading = loading;
	}

	/* Names the older browser canvases (PageCanvas, StatusPageCanvas, RenderDocument) use */

	/** Set by PageCanvas after going Back; nothing reads it, as pages are never cached. */
	public boolean needsRefresh = false;
	/** Whether the page offers data to send; the W browser never sets it. */
	public boolean canSend = false;

	public final boolean open(String url, boolean addToHistory, boolean requestOpenInBrowser) {
		return openUrl(url, addToHistory, requestOpenInBrowser);
	}

	/** Label by the older canvases' index, looked up under that Integer key. */
	public final String getString(int index) {
		return (String) lookup(new Integer(index));
	}

	public final boolean isBusy() {
		return loading;
	}

	/** A page the link handler marked as not to be left with Back. */
	public final boolean isLocked() {
		return !backAllowed;
	}

	/** True while no page is loading, so there is no load progress to show. */
	public final boolean isConnected() {
		return !loading;
	}

	public final void closeCurrent() {
		stopLoad();
	}

	public final String getStatusText() {
		return getLoadProgress();
	}

	/** Leaves the browser for the application's start screen. */
	public final void restart(boolean toStart) {
		showStartPage();
	}

	/** Hiding the loading panel shows the browser canvas again. */
	public final void setPanelVisible(boolean visible) {
		if (!visible) {
			showCanvas();
		}
	}

	/** Nothing to send unless canSend was set. */
	public final void sendData() {
	}
}
