/*
 * Acts as the root container of a rendered page. It holds Widget children, paints the visible ones
 * in insertion order, grows its height to fit them, and keeps a layout cursor that resetChildren
 * returns to the origin. It can also reopen a target through MainController after a delay, on its
 * own thread.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

public final class RenderDocument extends ContainerItem implements Runnable {
	public int cursorX = 0;
	public int cursorY = 0;
	public int lineStartX = 0;
	public int pageWidth = 0;
	public String caption = null;
	public int scrollX = 0;
	public int scrollY = 0;
	private int refreshSeconds = -1;
	private String refreshTarget;
	private String refreshName;
	private Thread refreshThread;
	/** Link and focus colour of the page. */
	public int accentColor;

	public RenderDocument(int x, int y) {
		super(null);
		this.foreground = 0;
		this.background = 0xFFFFFF;
		this.accentColor = HtmlTables.accent;
		this.cursorX = x;
		this.cursorY = y;
	}

	public RenderDocument(String name, int x, int y) {
		this(x, y);
		this.refreshName = name;
	}

	/**
	 * Makes the document and every child visible, and sets each child's parent to this document.
	 */
	public final void attachChildren() {
		this.visible = true;
		for (int i = 0; i < getChildCount(); i++) {
			Widget child;
			(child = (Widget) this.children.elementAt(i)).parent = this;
			child.visible = true;
		}
	}

	public final void paint(Graphics graphics) {
		if (this.visible) {
			Enumeration enumeration = this.children.elements();
			while (enumeration.hasMoreElements()) {
				Widget child;
				if ((child = (Widget) enumeration.nextElement()).visible) {
					child.paint(graphics);
				}
			}
		}
	}

	/**
	 * Height only grows. A child at y 30 with height 12 needs 44, which includes a 2-pixel margin;
	 * a document that is already taller keeps its height.
	 */
	public final void measureChild(Widget child) {
		int bottom = 0;

		if ((bottom = child.y + child.height + 2) > this.height) {
			this.height = (short) bottom;
		}
	}

	public final boolean isFixedWidth() {
		return false;
	}

	public final void resetChildren() {
		this.lineStartX = 0;
		this.cursorX = 0;
		this.cursorY = 0;
		super.resetChildren();
	}

	public final void scheduleRefresh(int seconds) {
		startRefresh(seconds, this.refreshName);
	}

	public final void startRefresh(int seconds, String target) {
		this.refreshSeconds = seconds;
		this.refreshTarget = target;
		// Zero opens the target at once on the calling thread. Any other value starts a thread
		// that waits that many seconds; a negative value makes wait throw IllegalArgumentException
		// in that thread.
		if (seconds == 0) {
			MainController.getInstance().open(target, true, false);
			return;
		}

		this.refreshThread = new Thread(this, "RenderDocument Refresh Thread");
		this.refreshThread.start();
	}

	/**
	 * wait releases the monitor, so cancelRefresh can take it and interrupt the waiting thread,
	 * which then prints a message and opens nothing.
	 */
	public final synchronized void run() {
		try {
			wait(this.refreshSeconds * 1000);
			MainController controller;
			if ((controller = MainController.getInstance()) == null) {
				return;
			}

			controller.open(this.refreshTarget, true, false);
		} catch (InterruptedException e) {
			System.out.println("Refresh canceled");
		}
	}

	public final synchronized void cancelRefresh() {
		if (this.refreshThread != null) {
			this.refreshThread.interrupt();
			this.refreshThread = null;
		}
	}
}
