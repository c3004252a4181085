package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IconChoiceItem extends ChoiceGroupItem {

    /**
     * The renderer is read once, when the class loads.
     */
    private static ScreenManager arrowRenderer = BaseScreen.navigator;

    public IconChoiceItem(String label, String[] options, Image[] icons, Style attributes) {
        super(label, options, icons, attributes);
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
        // Drawn after the choices so that it sits on top, offset only by the margin.
        arrowRenderer.paintOverlay(graphics, this.getWidth() - this.margin);
    }
}
