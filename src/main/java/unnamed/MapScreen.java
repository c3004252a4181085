/*
 * Map screen that shows the engine's MapCanvas and sends navigation updates to the engine's
 * controller while it is visible. setState records the screen that cancel returns to.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class MapScreen extends BaseScreen {

	private RenderEngine engine;
	public MapCanvas canvas;
	private Controller controller;

	/**
	 * Requires gameState.map to be set, and registers this screen with it.
	 */
	public MapScreen() {
		engine = gameState.map;
		canvas = engine.view;
		controller = engine.painter;
		engine.setListener(this);
	}

	public final Displayable getScreen() {
		navigator.releaseCaches();
		// exitScreen and onShow clear this target again.
		navUpdater.setTarget(controller);
		canvas.tracker.attachGame();
		// State 17 skips resuming the tracker.
		if (state != 17) {
			canvas.tracker.resumeAll();
		}
		return canvas;
	}

	public final void commandAction(Command command, Displayable displayable) {
	}

	public final void setState(int newState) {
		// 2 becomes 0 and 14 becomes 3; cancel passes the stored state to showScreen.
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

	public final void exitScreen(boolean saveState, int screenId) {
		navUpdater.setTarget(null);
		navigator.showScreen(screenId, saveState);
	}

	public final void cancel() {
		exitScreen(false, this.state);
	}

	public final void showMessage(String title, String text) {
		navigator.showAlert(title, text);
	}

	public final void onShow() {
		navUpdater.setTarget(null);
		engine.flush();
	}
}
