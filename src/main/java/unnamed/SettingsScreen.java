/*
 * Drives the map canvas taken from gameState.map: getScreen points navUpdater at the map's
 * controller and attaches and resumes the tracker, onShow clears that target and flushes the
 * engine, and setState stores the index that refreshState later shows.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class SettingsScreen extends BaseScreen {

    /**
     * Captured at construction, so gameState.map must exist before this screen is created.
     */
    private RenderEngine engine = gameState.map;
    private MapCanvas canvas = engine.view;
    private Controller controller = engine.painter;
    private int index;

    public SettingsScreen() {
        // The map reports to a MapScreen (screen 2); this older copy is not registered.
    }

    public final void navigateBack() {
        // Reapplies the current scale through the animated setter.
        this.engine.setScaleAnimated(this.engine.getScale());
    }

    public final Displayable getScreen() {
        navUpdater.setTarget(this.controller);
        this.canvas.tracker.attachGame();
        // Index 17 attaches the game without resuming the tracker.
        if (this.index != 17) {
            this.canvas.tracker.resumeAll();
        }
        return this.canvas;
    }

    public final void commandAction(Command command, Displayable displayable) {
    }

    public final void setState(int index) {
        // Remaps 2 to 0 and 14 to 3; other values are stored unchanged.
        switch (index) {
            case 2:
                this.index = 0;
                return;
            case 14:
                this.index = 3;
                return;
            default:
                this.index = index;
                return;
        }
    }

    public final void notifyDispatch(boolean saveState, int screenId) {
        navigator.showScreen(screenId, saveState);
    }

    public final void refreshState() {
        // Shows the stored screen without saving state.
        notifyDispatch(false, this.index);
    }

    public final void showAlert(String title, String message) {
        navigator.showAlert(title, message);
    }

    public final void onShow() {
        navUpdater.setTarget(null);
        this.engine.flush();
    }
}
