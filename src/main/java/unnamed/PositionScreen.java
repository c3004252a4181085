/*
 * Holds a position form and keeps its latitude, longitude and focus in static fields as
 * fixed-point units, so they survive when the form is dropped. restore rebuilds the form's state
 * from these values. saveState records them, moves the map there and shows screen 2, while
 * saveAndLeave records them and shows screen 0. onShow disposes the form and createScreen builds a
 * fresh one, so code that uses form needs createScreen to have run first.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class PositionScreen extends BaseScreen {
    private PositionForm form = null;
    public static int savedX = 0;
    public static int savedY = 0;
    public static int savedFocus = -1;

    public PositionScreen() {
        form = new PositionForm(false, this);
    }

    public final Displayable createScreen() {
        if (form == null) 
            form = new PositionForm(false, this);

        return form;
    }

    public final void restoreState() {
        restore(savedX, savedY, savedFocus);
    }

    public final void restore(int scrollX, int scrollY, int focus) {
        form.reset();
        form.setPosition(unitsToDegrees(scrollX), unitsToDegrees(scrollY));

        // Focus 8 or above needs two advances and 7 needs one. Lower values keep the focus the
        // form has after reset.
        if (focus >= 8) {
            form.advanceFocus();
            form.advanceFocus();
        } else if (focus == 7) {
            form.advanceFocus();
        }
    }

    public final void saveState() {
        savedX = degreesToUnits(getScrollX());
        savedY = degreesToUnits(getScrollY());
        savedFocus = form.focus;

        int scrollX = degreesToUnits(getScrollX());
        int scrollY = degreesToUnits(getScrollY());
        RenderEngine renderEngine = audio.map;

        renderEngine.moveTo(scrollX, scrollY);
        renderEngine.setScaleAnimated((byte)5);
        form.finish();
        navigator.showScreen(2, false);
    }

    public final void saveAndLeave() {
        savedX = degreesToUnits(getScrollX());
        savedY = degreesToUnits(getScrollY());
        savedFocus = form.focus;
        form.finish();
        navigator.showScreen(0, false);
    }

    public final float getScrollX() {
        return form.latitude;
    }

    public final float getScrollY() {
        return form.longitude;
    }

    public final void commandAction(Command c, Displayable d) {

    }

    // Angles are stored as fixed-point values where 2^31 corresponds to 180 degrees
    public static final float unitsToDegrees(int units) {
        // For example, 1073741824 units gives 90 degrees, and -2147483648 gives -180.
        return units / 2.1474836E+9F * 180.0F;
    }

    public static final int degreesToUnits(float degrees) {
        float units = degrees / 180.0F * 2.1474836E+9F;
        return (int)units;
    }

    public final void onShow() {
        form.dispose();
        form = null;
        System.gc();
    }

}
