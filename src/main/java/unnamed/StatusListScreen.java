/*
 * Item list that paints a status overlay from the shared ScreenManager after its own content,
 * unless showStatus is false. An optional touchHandler gets each key before the list does.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class StatusListScreen extends ItemList {

    /**
     * Read once from BaseScreen.navigator when this class is initialized, not on each paint.
     */
    public static ScreenManager renderer = BaseScreen.navigator;
    public ScreenHandler touchHandler;
    public boolean showStatus = true;

    public StatusListScreen(String text) {
        super(text);
    }

    public StatusListScreen(String text, Style attributes) {
        super(text, attributes);
    }

    public boolean handleInput(int keyCode, int gameAction) {
        // A true result from the handler consumes the key; a false result, or no handler, passes
        // it on to the list.
        if (this.touchHandler != null && this.touchHandler.handleKey(keyCode, gameAction)) {
            return true;
        }
        return super.handleInput(keyCode, gameAction);
    }

    public void paint(Graphics graphics) {
        super.paint(graphics);
        this.paintStatus(graphics);
    }

    /**
     * Paints the list without the status line.
     */
    public final void paintBase(Graphics graphics) {
        super.paint(graphics);
    }

    public final void paintStatus(Graphics graphics) {
        if (this.showStatus) {
            // The status line ends at the right edge, inset by both margin and inset.
            renderer.paintOverlay(graphics, getWidth() - this.margin - this.inset);
        }
    }
}
