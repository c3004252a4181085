package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class ProgressScreen extends BaseScreen {

	private Downloader context;
	public MapCanvas screen;
	private Controller settings;

	/**
	 * Requires appState.downloader to be set, and registers this screen with it.
	 */
	public ProgressScreen() {
		context = ProgressScreen.appState.downloader;
		screen = context.mapCanvas;
		settings = context.controller;
		context.setScreen(this);
	}

	public final Displayable getScreen() {
		navigator.resetDisplay();
		navUpdater.setController(settings);
		screen.view.reset();
		// In state 17 the view is reset but not started.
		if (state != 17) {
			screen.view.start();
		}
		return screen;
	}

	public final void commandAction(Command command, Displayable displayable) {
	}

	public final void setState(int newState) {
		// States 2 and 14 are remapped to 0 and 3; all others are stored unchanged.
		switch (newState) {
		case 2:
			this.state = 0;
			return;
		case 14:
			this.state = 3;
			return;
		default:
			this.state = newState;
			return;
		}
	}

	public final void exitScreen(boolean ok, int i) {
		// The controller is detached before navigating away.
		navUpdater.setController(null);
		navigator.showScreen(i, ok);
	}

	public final void cancel() {
		exitScreen(false, this.state);
	}

	public final void showMessage(String title, String text) {
		navigator.showMessage(title, text);
	}

	public final void onShow() {
		navUpdater.setController(null);
		context.stop();
	}
}
