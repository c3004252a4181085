/*
 * Tabbed screen that, after painting itself, draws the shared status overlay ending at its width
 * minus margin. Unlike StatusListScreen, it subtracts no inset and has no switch to hide the
 * overlay.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StatusTabbedScreen extends TabbedScreen {

    /**
     * Read once from BaseScreen.navigator when this class is initialized.
     */
    private static ScreenManager renderer = BaseScreen.navigator;

    public StatusTabbedScreen(String label, String[] options, Image[] icons, Style attributes) {
        super(label, options, icons, attributes);
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
        renderer.paintOverlay(graphics, this.getWidth() - this.margin);
    }
}
