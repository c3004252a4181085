/*
 * Full-screen browser canvas that draws a Menu bar, a title band and, when the document is taller
 * than the canvas, a scroll bar over an HtmlDocument. It also draws a loading strip with cycling
 * dots and progress text. setupCanvas must run before paint, keyPressed or paintLoading, because
 * it creates the menu and the dot buffer they use. updateCommands rebuilds the menu from the
 * focused item and the navigation history.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GpsLoadingScreen extends BrowserCanvas {
	public Menu menu;
	private String loadingText;
	private char[] loadingChars;
	private int dotIndex;
	public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public GpsLoadingScreen(Display display) {
		super(display);
	}

	public final void setupCanvas() {
		// These soft-key codes are static, so setting them affects every BrowserCanvas.
		BrowserCanvas.KEY_ACTION = -11;
		BrowserCanvas.KEY_RIGHT_SOFT = -7;
		BrowserCanvas.KEY_LEFT_SOFT = -6;
		this.setFullScreenMode(true);
		this.menu = new Menu(this);
		this.contentTop = (short) (this.menu.barHeight + 3);
		this.screenWidth = (short) this.getWidth();
		this.screenHeight = (short) (this.getHeight() - 2 * this.menu.barHeight);
		HtmlDocument.setScreenWidth(this.screenWidth);
		this.setCommandListener(this);
		this.loadingText = (String) MainController.getInstance().lookup(
				"statusLoading");
		// The buffer holds the text plus room for three dots, and dotIndex is how many characters
		// paintLoading draws, starting with no dots.
		this.loadingChars = new char[this.loadingText.length() + 3];
		this.loadingText.getChars(0, this.loadingText.length(),
				this.loadingChars, 0);
		this.dotIndex = this.loadingText.length();
		this.loadingChars[this.dotIndex] = '.';
		this.loadingChars[this.dotIndex + 1] = '.';
		this.loadingChars[this.dotIndex + 2] = '.';
	}

	public final void paint(Graphics graphics) {
		super.paint(graphics);
		this.menu.paint(graphics);
		int offsetX = 0;
		int offsetY = 0;
		// The negated viewport position is the origin for the title band, so the band follows the
		// scroll offset; without a viewport it is drawn at 0,0.
		if (this.viewport != null) {
			offsetX = -this.viewport.getX();
			offsetY = -this.viewport.getY();
		}
		int originX = offsetX;
		int originY = offsetY;
		graphics.setColor(Menu.BACKGROUND_COLOR);
		graphics.fillRect(originX, originY, this.getWidth(), this.menu.barHeight);
		graphics.setColor(Menu.FOREGROUND_COLOR);
		String title;
		if (this.viewport != null && (title = this.viewport.title) != null) {
			graphics.drawString(title, this.getWidth() / 2 + originX, originY,
					Graphics.HCENTER | Graphics.TOP);
		}
		// The scroll bar is drawn only when the document is taller than the canvas, which also
		// keeps drawScrollBar's divisor positive.
		if (this.viewport != null
				&& this.viewport.height > this.getHeight()) {
			this.drawScrollBar(graphics);
		}
	}

	private void drawScrollBar(Graphics graphics) {
		int offsetX = -this.viewport.getX();
		int offsetY = -this.viewport.getY();
		int trackTop = 7 + offsetY + this.menu.barHeight;
		int trackHeight = this.getHeight() - 2 * this.menu.barHeight - 14 - 3;
		graphics.setColor(11711157);
		graphics.fillRect(this.getWidth() - 5 - 3 - 4 + offsetX, trackTop, 3,
				trackHeight);
		graphics.fillRect(this.getWidth() - 5 - 3 - 8 + offsetX, trackTop, 11, 3);
		graphics.fillRect(this.getWidth() - 5 - 3 - 8 + offsetX, trackTop
				+ trackHeight, 11, 3);
		graphics.setColor(2112873);
		// With 20-pixel bars and a 320-pixel canvas, trackHeight is 263 and screenHeight is 280;
		// for a 560-pixel document and offsetY 140, 140 * 250 / 280 is 125, and adding 20 + 10 +
		// 140 gives 295.
		int thumbY = offsetY * (trackHeight - 10 - 3)
				/ (this.viewport.height - this.screenHeight)
				+ this.menu.barHeight + 7 + 3 + offsetY;
		graphics.fillArc(this.getWidth() - 10 - 5 - 1 + offsetX, thumbY, 10, 10,
				0, 360);
	}

	public final void keyPressed(int keyCode) {
		int keyStates = this.getKeyStates();
		int gameAction = this.getGameAction(keyCode);
		// While loading, only the right soft key acts, stopping the load; other keys are dropped
		// without a repaint.
		if (MainController.getInstance().loading) {
			if (keyCode == KEY_RIGHT_SOFT) {
				MainController.getInstance().stopLoad();
			}
			return;
		}
		if (this.menu.active) {
			Command command;
			// A key that yields a menu command dispatches it and returns without a repaint; any
			// other key while the menu is open only repaints.
			if ((command = this.menu.handleKey(keyStates, keyCode, gameAction)) != null) {
				this.commandAction(command, this);
				return;
			}
		} else {
			if (keyCode != KEY_LEFT_SOFT) {
				if (keyCode == KEY_RIGHT_SOFT) {
					super.commandAction(BACK_COMMAND, this);
					return;
				}
				super.keyPressed(keyCode);
				return;
			}
			this.menu.toggle();
		}
		this.repaint();
		this.keyRepeating = false;
	}

	public final synchronized void updateCommands() {
		this.menu.clear();
		FocusableItem currentItem;
		// At most one item command is added, chosen by the first type check the focused item
		// matches.
		if ((currentItem = FocusList.getInstance().current()) != null) {
			if (currentItem instanceof HighlightContainer) {
				this.menu.add(this.openCommand);
			} else if (currentItem instanceof EditableItem) {
				this.menu.add(this.editCommand);
			} else if (currentItem instanceof ButtonItem) {
				this.menu.add(this.selectCommand);
			}
		}
		if (NavigationHistory.getInstance().canForward()) {
			this.menu.add(this.nextCommand);
		}
		if (!NavigationHistory.getInstance().isAtStart()) {
			this.menu.add(this.mainPageCommand);
		}
		this.menu.refresh();
	}

	public final HtmlDocument getViewport() {
		return this.viewport;
	}

	public final void paintLoading(Graphics graphics) {
		int bgColor = 2112873;
		int textColor = 16777215;
		int borderColor = 8421504;
		// contentTop holds barHeight + 3, so the strip sits at the bottom of the content area.
		int bottom = this.screenHeight + this.contentTop;
		int originX = 0;
		int originY = 0;
		HtmlDocument view;
		if ((view = this.viewport) != null) {
			originX += Math.abs(view.getX());
			originY += Math.abs(view.getY());
		}
		// The strip is the font height plus 4 pixels, with its bottom edge at contentTop +
		// screenHeight; the fill and the border both start one pixel above textY.
		int textHeight = font.getHeight() + 4;
		int textY = originY + (bottom - textHeight);
		graphics.setColor(bgColor);
		graphics.fillRect(originX, textY - 1, this.getScreenWidth(),
				textHeight + 1);
		graphics.setColor(borderColor);
		graphics.drawRect(originX, textY - 1,
				this.getScreenWidth() - 1, textHeight);
		graphics.setFont(font);
		graphics.setColor(textColor);
		this.scrollUp();
		graphics.drawChars(this.loadingChars, 0, this.dotIndex, originX
				+ 2, textY, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(MainController.getInstance().getLoadProgress(),
				originX + this.getScreenWidth() - 2, textY, Graphics.TOP
						| Graphics.RIGHT);
	}

	// cycles the trailing dots of the loading text
	private void scrollUp() {
		// With a 7-character text the buffer has 10 chars, and dotIndex runs 8, 9, 10 and then
		// resets to 7, so successive paints show 1, 2, 3, then 0 dots.
		if (this.dotIndex == this.loadingChars.length) {
			this.dotIndex -= 3;
			return;
		}
		++this.dotIndex;
	}
}
