package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class SettingsScreen extends BaseScreen {

    /**
     * Captured at construction, so audio.mapController must exist before this screen is created.
     */
    private RenderEngine controller = audio.mapController;
    private MapCanvas mainForm = controller.view;
    private Painter menu = controller.painter;

    public SettingsScreen() {
        this.controller.setListener(this);
    }

    public final void navigateBack() {
        this.controller.setScaleAnimated(this.controller.getScale());
    }

    public final Displayable createScreen() {
        backgroundTask.setPainter(this.menu);
        // Index 17 attaches the controller without resuming it.
        this.mainForm.controller.attach();
        if (this.index != 17) {
            this.mainForm.controller.resume();
        }
        return this.mainForm;
    }

    public final void commandAction(Command command, Displayable displayable) {
    }

    /**
     * 2 maps to 0 and 14 maps to 3; all other indexes are kept.
     */
    public final void setIndex(int index) {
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

    public final void notifyDispatch(boolean enabled, int index) {
        navigator.navigateTo(index, enabled);
    }

    public final void refreshState() {
        notifyDispatch(false, this.index);
    }

    public final void showAlert(String title, String message) {
        navigator.showAlert(title, message);
    }

    /**
     * Clears the painter set in createScreen.
     */
    public final void onShow() {
        backgroundTask.setPainter(null);
        this.controller.flush();
    }
}
