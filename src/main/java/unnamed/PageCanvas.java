/*
 * Displays a RenderDocument on a FormCanvas and drives navigation over it. Key handling moves
 * focus through the shared FocusList singleton and scrolls the document by changing its scrollX
 * and scrollY offsets. updateCommands rebuilds the soft keys from the app's busy and locked state,
 * the History singleton and the focused item's type. commandAction maps each soft key onto app,
 * history or item actions, then repaints. The constructor leaves width, height, display and
 * document empty, so they must be set before show, scrolling or painting.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that shows a RenderDocument scrolled by its scrollX/scrollY offsets, which stay at zero
 * or below while scrolled, and rebuilds its soft-key set from the app and history state.
 */
public class PageCanvas extends FormCanvas implements CommandListener {

	public MainController app;
	private final Command exitCommand;
	private final Command backCommand;
	public final Command editCommand;
	public final Command selectCommand;
	public final Command gotoCommand;
	private final Command forwardCommand;
	private final Command stopCommand;
	private final Command sendCommand;
	public int width;
	public int height;
	public Display display;

	public RenderDocument document;

	private FocusList navigator;

	public UpdateThread updateThread;

	public PageCanvas(String aTitle) {
		super(aTitle);
		this.app = MainController.getInstance();
		// The exit command is the shared back command object; commandAction tells commands apart
		// only by reference.
		this.exitCommand = CommonCommands.backCommand;
		// In MIDP a lower priority number ranks a command higher among those of its type, so
		// forward and send sit behind edit, select and goto.
		this.backCommand = new Command(this.app.getString(4), Command.BACK, 1);
		this.editCommand = new Command(this.app.getString(9), Command.ITEM, 1);
		this.selectCommand = new Command(this.app.getString(7), Command.ITEM, 1);
		this.gotoCommand = new Command(this.app.getString(8), Command.ITEM, 1);
		this.forwardCommand = new Command(this.app.getString(5), Command.ITEM, 2);
		this.stopCommand = new Command(this.app.getString(2), Command.BACK, 3);
		this.sendCommand = new Command(this.app.getString(3), Command.ITEM, 4);
		this.width = 0;
		this.height = 0;
		this.display = null;
		this.document = null;
		// The focus list is a shared singleton, so StatusPageCanvas.handleKey sees the same
		// focused item.
		this.navigator = FocusList.getInstance();
	}

	public final void show() {
		this.display.setCurrent(this);
	}

	public final void setDocument(RenderDocument aDocument) {
		this.document = aDocument;
		this.setTitle(this.document.caption);
		// The document lays out to the canvas width, so width must be set before this call.
		aDocument.pageWidth = this.width;
		this.updateCommands();
	}

	/**
	 * Every command is removed first so the adds below never duplicate one. While the app is busy,
	 * stopCommand is the only command offered.
	 */
	public final synchronized void updateCommands() {
		this.removeCommand(this.stopCommand);
		this.removeCommand(this.gotoCommand);
		this.removeCommand(this.editCommand);
		this.removeCommand(this.selectCommand);
		this.removeCommand(this.forwardCommand);
		this.removeCommand(this.sendCommand);
		this.removeCommand(this.backCommand);
		this.removeCommand(this.exitCommand);
		if (this.app.isBusy()) {
			this.addCommand(this.stopCommand);
			return;
		}

		// Back is offered only when history can go back and the app is not locked. Otherwise
		// exitCommand takes that place.
		if (History.getInstance().canBack() && this.app.isLocked() == false) {
			this.addCommand(this.backCommand);
		} else {
			this.addCommand(this.exitCommand);
		}

		// At most one item command is added, chosen by the first type the focused item matches.
		FocusableItem item = this.navigator.current();
		if (item != null) {

			if (item instanceof HighlightContainer) {
				this.addCommand(this.gotoCommand);
			} else if (item instanceof EditableItem) {
				this.addCommand(this.editCommand);
			} else if (item instanceof RoundButton) {
				this.addCommand(this.selectCommand);
			}
		}
		// forwardCommand is offered only when history can go forward, because its action navigates
		// forward.
		if (History.getInstance().canForward()) {
			this.addCommand(this.forwardCommand);
		}

		if (this.app.isLocked() == false && this.app.canSend) {
			this.addCommand(this.sendCommand);
		}
	}

	/**
	 * If the focused item has left the view, focus jumps to the first focusable item inside the
	 * view. Otherwise a visible next item takes focus and is scrolled into view, whether near or
	 * far. A next item outside the view makes the page scroll 20 px instead, so focus only lands
	 * on items on screen. With no next item the page just scrolls 20 px.
	 */
	public final void scrollNext() {
		Widget current = (Widget) this.navigator.current();
		Widget next = this.navigator.peekNext();
		FocusableItem inView = null;
		if (current != null && isVisible(current) == false
				&& (inView = this.navigator.findFirst(getViewBounds())) != null) {
			if (this.navigator.moveTo(inView)) {
				scrollIntoView((Widget) inView);
				return;
			}
		}
		if (next != null) {
			// With height 320, current.y 100 and next at y 200 with height 20, the gap is 200 + 20
			// - 100 = 120, which is under 160.
			if (next.y + next.height - current.y < this.height / 2
					&& isVisible(next)) {
				this.navigator.forward();
				scrollIntoView(next);
			} else {
				if (!isVisible(next)) this.scrollDownBy(20);
				else {
					this.navigator.forward();
					scrollIntoView(next);
				}
			}
		} else {
			this.scrollDownBy(20);
		}
	}

	/**
	 * Mirror of scrollNext going up, using the last focusable item in the view and the distance
	 * from the previous item's bottom edge to the current item's top.
	 */
	public final void scrollPrevious() {
		Widget current = (Widget) this.navigator.current();
		Widget previous = this.navigator.peekPrevious();
		FocusableItem inView = null;
		if (current != null && isVisible(current) == false
				&& (inView = this.navigator.findLast(getViewBounds())) != null) {
			if (this.navigator.moveTo(inView)) {
				scrollIntoView((Widget) inView);
				return;
			}
		}
		if (previous != null) {
			if (current.y - (previous.y + previous.height) < this.height / 2
					&& isVisible(previous)) {
				this.navigator.back();
				scrollIntoView(previous);
			} else {
				if (!isVisible(previous)) this.scrollUpBy(20);
				else {
					this.navigator.back();
					scrollIntoView(previous);
				}
			}
		} else {
			this.scrollUpBy(20);
		}
	}

	public final boolean isVisible(Widget aComponent) {
		Rect bounds = getViewBounds();
		return FocusList.overlaps(aComponent, bounds.x1, bounds.y1, bounds.x2,
				bounds.y2);
	}

	/**
	 * Shifts the margins just enough to bring the item into the view. With width 240, x 250 and
	 * item width 30, dx = -(250 - 240 + 30) = -40, so x becomes 210 and the item's right edge sits
	 * at 240.
	 */
	private void scrollIntoView(Widget aItem) {
		// Adding the offsets, which are zero or below, turns document coordinates into screen
		// coordinates.
		int x = aItem.x + this.document.scrollX;
		int y = aItem.y + this.document.scrollY;
		int dy = 0;
		int dx = 0;
		if (x >= this.width) {
			dx = -(x - this.width + aItem.width);
		} else if (x < 0) {
			dx = -x;
		} else if ((x + aItem.width) >= this.width) {
			dx = -((x + aItem.width) - this.width);
		}

		// Vertical case as above: with height 300, y 290 and item height 20, the bottom edge 310
		// passes 300, so dy = -10.
		if (y >= this.height) {
			dy = -(y - this.height + aItem.height);
		} else if (y < 0) {
			dy = -y;
		} else if ((y + aItem.height) >= this.height) {
			dy = -(((y + aItem.height) - this.height));
		}
		this.document.scrollX += dx;
		this.document.scrollY += dy;
	}

	/**
	 * The lowest margin is -(contentHeight - height). Content shorter than the view is never
	 * scrolled. With contentHeight 500 and height 300, maxY is 200; scrollY -190 scrolled by 20
	 * gives -210, which is clamped to -200.
	 */
	private void scrollDownBy(int aValue) {
		int destY = this.document.scrollY - aValue;
		int maxY;

		if ((maxY = (document.height - this.height)) < 0) return;
		if (Math.abs(destY) > maxY) {
			if (destY > 0) {
				this.document.scrollY = maxY;
			} else {
				this.document.scrollY = -maxY;
			}
			return;
		}
		this.document.scrollY = destY;
	}

	/**
	 * Scrolls by one view height less 10 px, so the last 10 px of the previous view stay visible;
	 * with height 300 that is 290 px. The horizontal offset returns to 0 unless the document has a
	 * fixed width.
	 */
	public final void pageDown() {
		this.scrollDownBy(this.height - 10);
		if (this.document.isFixedWidth() == false) {
			this.document.scrollX = 0;
		}
	}

	/**
	 * Raises scrollY by aValue and caps it at 0, the top. With scrollY -15 and aValue 20, the sum
	 * is 5, so the margin becomes 0.
	 */
	private void scrollUpBy(int aValue) {
		if ((this.document.scrollY + aValue) > 0) {
			aValue = 0;
		} else {
			aValue += this.document.scrollY;
		}
		this.document.scrollY = aValue;
	}

	/**
	 * Same 10 px overlap as pageDown, going up; the horizontal offset is kept.
	 */
	public final void pageUp() {
		this.scrollUpBy(this.height - 10);
	}

	/**
	 * The focused item is read once at entry, so each action applies to the item focused when the
	 * command arrived.
	 */
	public final void commandAction(Command aCommand, Displayable aDisplayable) {
		String href;
		FocusableItem item = navigator.current();

		if (aCommand == this.exitCommand) {
			System.gc();
			MainController.getInstance().restart(true);

		} else if (aCommand == this.backCommand) {
			// With no history entry to go back to, this restarts just like the exit command.
			if ((href = History.getInstance().back()) == null) {
				MainController.getInstance().restart(true);
			} else {
				this.app.open(href, false, false);
				this.app.needsRefresh = true;
			}
		} else if (aCommand == this.gotoCommand) {
			if (item instanceof HighlightContainer) {
				HighlightContainer aLink = (HighlightContainer) item;
				this.app.open(aLink.url, true, aLink.openInBrowser);
			}
		} else if (aCommand == this.selectCommand) {
			if (item instanceof RoundButton) {
				((RoundButton) item).fire();
			}
		} else if (aCommand == this.editCommand) {
			if (item instanceof EditableItem) {
				if (item instanceof CheckBox) {
					CheckBox ex = (CheckBox) item;
					// The check box flips in place, and the repaint at the end shows the new
					// state.
					boolean checked = !ex.checked;
					ex.checked = checked;
				} else if (item instanceof SelectBox) {
					OptionList box = OptionList.create(this.display,
							this, (SelectBox) item);
					// The editor screen replaces this canvas, so the method returns before the
					// repaint.
					this.display.setCurrent(box);
					return;
				} else if (item instanceof TextFieldItem) {
					TextFieldBox box = TextFieldBox
							.configure(this, this.display, (TextFieldItem) item);
					this.display.setCurrent(box);
					return;
				}
			}
		} else if (this.forwardCommand == aCommand) {
			href = History.getInstance().forward();
			this.app.open(href, false, false);
		} else if (this.stopCommand == aCommand) {
			this.app.closeCurrent();
			this.app.setPanelVisible(false);
		} else if (this.sendCommand == aCommand) {
			// Lock state is checked again at dispatch, since the command set changes only when
			// updateCommands runs.
			if (this.app.isLocked() == false) {
				this.app.sendData();
			}
		}

		this.repaint();
	}

	/**
	 * The offsets are zero or below, so their absolute values give the view's top-left corner in
	 * document coordinates: scrollY -200 with height 300 gives y1 200 and y2 500.
	 */
	public final Rect getViewBounds() {
		int x1, y1;
		int x2, y2;

		x1 = Math.abs(this.document.scrollX);
		y1 = Math.abs(this.document.scrollY);
		x2 = x1 + this.width;
		y2 = y1 + this.height;

		// Rect's constructor takes x1, x2, y1, y2 in that order.
		return new Rect(x1, x2, y1, y2);
	}

	/** FormCanvas hooks under the names StatusPageCanvas overrides. */
	public void paintContent(Graphics g) {
		paintPage(g);
	}

	public void paintPage(Graphics g) {
		super.paintContent(g);
	}

	public boolean handleInput(int keyCode, int gameAction) {
		return handleKey(keyCode, gameAction);
	}

	public boolean handleKey(int keyCode, int gameAction) {
		return super.handleInput(keyCode, gameAction);
	}

	/**
	 * StatusPageCanvas.paintPage copies this into height on each paint.
	 */
	public final int getScreenHeight() {
		return getContentHeight();
	}
}
