/*
 * Startup screen: a canvas painting a splash image and a one-line status, updated through the
 * ImageProgressListener callbacks. setProgress and setDownloadProgress rebuild the status text
 * under the buffer lock and repaint. Reaching 100 hands off to continueStartup. showAlert shows a
 * fatal alert with Quit, which takes the canvas out of full-screen mode, or a non-fatal one that
 * blocks its caller until OK is pressed. The OK handler wakes that caller and also continues
 * startup.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import wmmg.MobileMapGuide;

public final class SplashScreen extends BaseScreen implements ImageProgressListener {

	private MobileMapGuide midlet;
	public Canvas splashCanvas;
	private String status;
	private Font font;
	private Command quitCommand;
	private static final Command okCommand = new Command("OK", Command.OK, 1);
	private boolean fatal;

	/**
	 * Shared builder for status strings; its monitor keeps the two progress setters from
	 * interleaving.
	 */
	private StringBuffer buffer;

	public SplashScreen(MobileMapGuide midlet) {
		super();
		this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_LARGE);
		this.midlet = midlet;
		this.status = " ";
		this.buffer = new StringBuffer(20);
		this.splashCanvas = new Canvas() {

			private final Image image;

			{
				// When the image does not load it stays null, and paint draws only the background
				// and the status.
				image = ResourceLoader.loadImage("/splash.png");
				// Full-screen mode is used only while fatal is false.
				setFullScreenMode(!isFatal(SplashScreen.this));
			}

			public final void paint(Graphics g) {
				// Rechecked on every paint, so a fatal alert takes the canvas out of full-screen
				// mode at the next repaint.
				setFullScreenMode(!isFatal(SplashScreen.this));

				g.setColor(0x203D69);
				g.fillRect(0, 0, this.getWidth(), this.getHeight());

				g.setFont(getFont(SplashScreen.this));
				g.setColor(0xFFFFFF);
				if (image != null) {
					g.drawImage(image, this.getWidth() / 2
							- image.getWidth() / 2, 0, (Graphics.TOP)
							| (Graphics.LEFT));
				}
				// The status line is centered horizontally, one font height above the bottom.
				g.drawString(getStatus(SplashScreen.this),
						this.getWidth() / 2, this.getHeight()
								- getFont(SplashScreen.this).getHeight(),
						Graphics.TOP | Graphics.HCENTER);
			}
		};
		this.splashCanvas.setCommandListener(this);
		this.quitCommand = new Command("Quit", Command.EXIT, 1);
	}

	public final Displayable getScreen() {
		return this.splashCanvas;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == this.quitCommand) {
			this.midlet.destroyApp(false);
			this.midlet.notifyDestroyed();
			return;
		} else if (command == okCommand) {
			// The monitor must be held to call notifyAll, which releases a non-fatal showAlert
			// waiting on this object.
			synchronized (this) {
				this.notifyAll();
				continueStartup();
			}
			return;
		}

	}

	public final void setProgress(int value) {
		if (value == 100) {
			continueStartup();

		} else {
			synchronized (this.buffer) {
				this.buffer.setLength(0);
				// Below 70 only Connecting... is shown; a value of 85 gives Loading...(85%).
				if (value < 70) {
					this.buffer.append("Connecting...");
				} else {
					this.buffer.append("Loading...");
					this.buffer.append("(");
					this.buffer.append(value);
					this.buffer.append("%)");
				}

				this.status = this.buffer.toString();
			}
		}
		this.splashCanvas.repaint();
	}

	private void continueStartup() {
		// Nothing happens until sounds reports ready. A non-empty userName goes to startGame,
		// otherwise to showLogin.
		if (sounds.isReady()) {
			if (sounds.userName != null && sounds.userName.length() != 0) {
				navigator.startGame();
				return;
			}
			navigator.showLogin();
			return;
		}
	}

	public final void setDownloadProgress(int lastSize, int totalSize) {
		synchronized (this.buffer) {
			this.buffer.setLength(0);
			this.buffer.append("Download...");
			this.buffer.append("(");
			this.buffer.append(lastSize);
			this.buffer.append("/");
			this.buffer.append(totalSize);
			this.buffer.append(")");
			this.status = this.buffer.toString();
		}
		this.splashCanvas.repaint();
	}

	/**
	 * A non-fatal alert blocks the caller until OK is pressed. The method is synchronized so that
	 * wait holds the monitor.
	 */
	public final synchronized void showAlert(String message, boolean isFatal) {
		String title = "Could not start!";
		if (!isFatal) {
			title = "Information";
		}

		Alert a = new Alert(title, message, null, null);
		a.setTimeout(Alert.FOREVER);
		a.setType(AlertType.INFO);
		if (isFatal) {
			a.addCommand(this.quitCommand);
			a.removeCommand(this.okCommand);
		} else {
			a.addCommand(this.okCommand);
			a.removeCommand(this.quitCommand);
		}
		a.setCommandListener(this);
		if (isFatal) this.status = "Fatal error!";
		Display.getDisplay(this.midlet).setCurrent(a);

		if (!isFatal) {
			try {
				// wait releases this monitor, which lets the synchronized block in commandAction
				// run and notify.
				this.wait();
			} catch (InterruptedException e) {
			}
		}
		// After a fatal alert, fatal becomes true, and the next paint leaves full-screen
		// mode.
		this.fatal = isFatal;

	}

	public static final boolean isFatal(SplashScreen screen) {
		return screen.fatal;
	}

	public static final Font getFont(SplashScreen screen) {
		return screen.font;
	}

	public static final String getStatus(SplashScreen screen) {
		return screen.status;
	}
}
