package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Soft-key bar of the browser canvas: Options on the left, Back (Cancel while loading) on the
 * right, and the list of page commands above the bar while it is open.
 */
public final class Menu {
    public static int BACKGROUND_COLOR = 0x203D69;
    public static int FOREGROUND_COLOR = 0xFFFFFF;
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /** Height of the soft-key bar, also used for the title bar. */
    public final int barHeight = font.getHeight() + 4;
    public boolean active = false;
    private final BrowserCanvas owner;
    private final Vector commands = new Vector();
    private int selected = 0;

    public Menu(BrowserCanvas owner) {
        this.owner = owner;
    }

    public final void add(Command command) {
        commands.addElement(command);
    }

    public final void clear() {
        commands.removeAllElements();
        selected = 0;
    }

    /**
     * Ends a rebuild: the page reload entry always comes last.
     */
    public final void refresh() {
        commands.addElement(owner.reloadCommand);
    }

    public final void toggle() {
        active = !active;
        selected = 0;
    }

    /**
     * UP and DOWN move the selection, FIRE or the left soft key return the selected command and
     * close the list, the right soft key just closes it.
     */
    public final Command handleKey(int keyStates, int keyCode, int gameAction) {
        int count = commands.size();
        if (keyCode == BrowserCanvas.KEY_RIGHT_SOFT) {
            active = false;
        } else if (keyCode == BrowserCanvas.KEY_LEFT_SOFT || keyCode == BrowserCanvas.KEY_ACTION
                || gameAction == Canvas.FIRE) {
            active = false;
            if (count > 0) {
                return (Command) commands.elementAt(selected);
            }
        } else if (gameAction == Canvas.UP && count > 0) {
            selected = (selected + count - 1) % count;
        } else if (gameAction == Canvas.DOWN && count > 0) {
            selected = (selected + 1) % count;
        }
        return null;
    }

    /**
     * Paints in screen coordinates whatever translation the graphics carries, and restores it.
     */
    public final void paint(Graphics g) {
        int tx = g.getTranslateX();
        int ty = g.getTranslateY();
        g.translate(-tx, -ty);
        int width = owner.getWidth();
        int bottom = owner.getHeight() - barHeight;
        g.setFont(font);
        g.setColor(BACKGROUND_COLOR);
        g.fillRect(0, bottom, width, barHeight);
        g.setColor(FOREGROUND_COLOR);
        String left = label(active ? "menuCmdSelect" : "menuOptions");
        String right = label(MainController.getInstance().loading ? "menuCmdCancel"
                : active ? "menuCmdClose" : "menuCmdBack");
        g.drawString(left, 2, bottom + 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(right, width - 2, bottom + 2, Graphics.TOP | Graphics.RIGHT);
        if (active) {
            int rowHeight = font.getHeight() + 2;
            int top = bottom - commands.size() * rowHeight;
            for (int i = 0; i < commands.size(); i++) {
                int y = top + i * rowHeight;
                g.setColor(i == selected ? FOREGROUND_COLOR : BACKGROUND_COLOR);
                g.fillRect(0, y, width / 2, rowHeight);
                g.setColor(i == selected ? BACKGROUND_COLOR : FOREGROUND_COLOR);
                g.drawString(((Command) commands.elementAt(i)).getLabel(), 4, y + 1, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.translate(tx, ty);
    }

    private static String label(String key) {
        return (String) MainController.getInstance().lookup(key);
    }
}
