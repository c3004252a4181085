/*
 * Paints the page in layers: background, a scroll bar when the content is taller than the view,
 * then the document translated by its scroll offsets. While the app is busy a status bar with
 * animated dots goes on top. An updater thread waits while the app is idle; while busy it advances
 * the dot phase and repaints every 400 ms. It rechecks isBusy only when woken through wakeUpdater
 * or shut down through stopUpdates. handleKey maps arrow keys to focus moves and paging, and FIRE
 * to the focused item's command.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Page canvas that draws a scroll bar and, while the app is busy, a status bar with animated dots.
 */
public final class StatusPageCanvas extends PageCanvas {

	private String busyText;
	private String idleText;
	/**
	 * dotPhase counts how many of the three dots are drawn, from 0 to 3.
	 */
	private char[] dots;
	private int dotPhase;
	public static final Font statusFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public StatusPageCanvas(final Display display) {
		super(null);
		this.display = display;
		this.updateThread = new UpdateThread("CWUpdateThread") {
			private boolean stopped = false;

			public final void run() {
				while (!(this.stopped)) {

					synchronized (this) {
						// Both conditions are rechecked after each wake, so a notify while idle
						// sends the thread back to waiting.
						while (!this.stopped && !StatusPageCanvas.this.app.isBusy()) {
							try {
								this.wait();
							} catch (InterruptedException e) {
							}
						}
					}
					tickDots(StatusPageCanvas.this);
					StatusPageCanvas.this.repaint();
					try {
						Thread.sleep(400);
					} catch (InterruptedException ex) {
					}
				}
			}

			public final synchronized void shutdown() {
				this.stopped = true;
				this.notifyAll();
			}

			public final synchronized void wake() {
				this.notifyAll();
			}

		};
		this.updateThread.start();
		this.init();
	}

	private final void init() {
		this.width = this.getWidth();
		this.setCommandListener(this);
		this.busyText = this.app.getString(0);
		this.idleText = this.app.getString(1);
		this.dots = new char[3];
		this.dotPhase = 0;
		this.dots[0] = '.';
		this.dots[1] = '.';
		this.dots[2] = '.';
	}

	public final void paintPage(Graphics theGraphics) {
		// height is refreshed from the content height on each paint, so scrolling uses the height
		// of the last paint.
		this.height = getScreenHeight();
		if (this.document != null) {
			this.paintBackground(theGraphics);
			if (this.document.height > this.height) {
				this.paintScrollBar(theGraphics);
			}
			int y = this.document.scrollY;
			// The translation is undone afterwards so the status bar is drawn in screen
			// coordinates.
			theGraphics.translate(this.document.scrollX, y);
			this.document.paint(theGraphics);
			theGraphics.translate(-this.document.scrollX, -y);
		}
		if (this.app.isBusy()) {
			this.paintStatusBar(theGraphics);
		}
	}

	private void paintBackground(Graphics aGraphics) {
		final int bgColor = this.document.background;
		aGraphics.setColor(bgColor);
		// Subtracting the current translation places the fill at the screen origin whatever
		// translation is active.
		aGraphics.fillRect(-aGraphics.getTranslateX(), -aGraphics.getTranslateY() - 1, 
				getWidth(), getHeight());
		aGraphics.setColor(this.document.foreground);
	}

	private void paintScrollBar(Graphics aGraphics) {
		// positionY is the scrolled distance as a positive number.
		int positionY = -this.document.scrollY;
		int marginX = 0;
		int marginY = 4;
		int scrollBarWidth = 2;
		int scrollBarFillWidth = 8;
		int scrollBarHeight = this.height - marginY * 2 - scrollBarWidth;
		// Draw a scroll bar
		aGraphics.setColor(0xB2B2B5);
		// background
		aGraphics.fillRect(this.getWidth() - scrollBarWidth - scrollBarWidth - marginX - (scrollBarFillWidth - scrollBarWidth) / 2, marginY, scrollBarWidth, scrollBarHeight);
		// borders
		aGraphics.fillRect(this.getWidth() - scrollBarWidth - marginX - scrollBarFillWidth, marginY, scrollBarFillWidth, scrollBarWidth);
		aGraphics.fillRect(this.getWidth() - scrollBarWidth - marginX - scrollBarFillWidth, marginY + scrollBarHeight, scrollBarFillWidth, scrollBarWidth);

		// Draw slider
		aGraphics.setColor(0x203D69);
		// Maps the scroll offset onto the track. With height 300, the bar is 290 px and the track
		// 280 px. With contentHeight 500 and scrollY -100, the slider sits at 100*280/200 + 6 =
		// 146. It is only called when contentHeight exceeds height, so the divisor is positive.
		int sliderY = positionY * (scrollBarHeight - scrollBarFillWidth - scrollBarWidth) / (this.document.height - this.height) + marginY + scrollBarWidth;
		aGraphics.fillArc(this.getWidth() - scrollBarFillWidth - scrollBarWidth - marginX, sliderY, scrollBarFillWidth, scrollBarFillWidth, 0, 360);
	}

	public final boolean handleKey(final int keyCode, final int gameAction) {
		FocusableItem current = FocusList.getInstance().current();
		if (current != null && this.isVisible((Widget) current)) {
			if (current instanceof TextFieldItem) {
				// A digit key on a visible TextFieldItem opens its editor directly.
				if ((keyCode >= Canvas.KEY_NUM0) && (keyCode <= Canvas.KEY_NUM9)) {
					this.commandAction(this.editCommand, this);
					return true;
				}
			}
		}

		boolean doUpdate = false;
		switch (gameAction) {
		case Canvas.DOWN:
			super.scrollNext();
			doUpdate = true;
			break;
		case Canvas.UP:
			super.scrollPrevious();
			doUpdate = true;
			break;
		case Canvas.LEFT:
			super.pageUp();
			doUpdate = true;
			break;
		case Canvas.RIGHT:
			super.pageDown();
			doUpdate = true;
			break;
		case Canvas.FIRE: {
			Command command = null;
			if (current != null && this.isVisible((Widget) current)) {

				if (current instanceof HighlightContainer) {
					command = this.gotoCommand;
				} else if (current instanceof RoundButton) {
					command = this.selectCommand;
				} else if (current instanceof EditableItem) {
					command = this.editCommand;
				}
				if (command != null) {
					this.commandAction(command, this);
				}
			}
			// FIRE is always consumed, even when no command applies.
			return true;
		}
		default:
			break;
		}

		// Focus or scroll position may have changed, so the soft keys are rebuilt for the newly
		// focused item.
		if (doUpdate) {
			this.updateCommands();
			return true;
		}
		// Other keys go through PageCanvas.handleKey to FormCanvas.
		return super.handleKey(keyCode, gameAction);
	}

	public final void paintStatusBar(Graphics aGraphics) {
		int backgroundColor = 0x203D69;
		int textColor = 0xFFFFFF;
		int borderColor = 0x808080;
		int margin = 2;
		int height = statusFont.getHeight() + margin * 2;
		// The bar sits at the bottom of the view and is one font line tall plus a 2 px margin
		// above and below.
		int y = this.height - height;
		aGraphics.setColor(backgroundColor);
		aGraphics.fillRect(0, y - 1, this.width, height + 1);
		aGraphics.setColor(borderColor);
		aGraphics.drawRect(0, y - 1, this.width - 1, height);

		aGraphics.setFont(statusFont);
		aGraphics.setColor(textColor);
		String aText;
		// When connected only idleText is shown; otherwise busyText is shown along with the app's
		// status text.
		if (this.app.isConnected()) {
			aText = this.idleText;
		} else {
			aText = this.busyText;
			// Anchored TOP|RIGHT, so the status text ends at the right margin.
			aGraphics.drawString(this.app.getStatusText(), 0 + this.width - margin, y, Graphics.TOP | Graphics.RIGHT);
		}
		aGraphics.drawString(aText, margin, y, Graphics.TOP | Graphics.LEFT);

		int dx = aGraphics.getFont().stringWidth(aText) + margin * 2;
		// The dots follow the label plus two margins; dotPhase 2 draws two dots.
		aGraphics.drawChars(this.dots, 0, dotPhase, dx, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Cycles 0, 1, 2, 3, 0, so the dots grow to three and then vanish.
	 */
	private void advanceDots() {
		if (dotPhase == 3) {
			dotPhase = 0;
		} else {
			dotPhase++;
		}
	}

	public final void stopUpdates() {
		if (this.document != null) {
			this.document.cancelRefresh();
		}
		// shutdown sets stopped and notifies, so a waiting thread leaves its loop.
		this.updateThread.shutdown();
		this.updateThread = null;
	}

	public final void wakeUpdater() {
		this.updateThread.wake();
	}

	public static final void tickDots(StatusPageCanvas canvas) {
		canvas.advanceDots();
	}
}
