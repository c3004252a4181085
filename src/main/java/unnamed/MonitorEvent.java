package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A status line message queued in MessageQueue and painted by ScreenManager over the current
 * screen: an icon and a text. Kind 1 stays until it is cancelled (the progress of a background
 * task); kind 2 is timed and counts its delay down while shown. Timed messages have the higher
 * priority.
 */
public final class MonitorEvent {
    public final String text;
    public final int icon;
    public final int kind;
    public final int priority;
    public long delay;
    public final long createdAt;
    private Image image;

    public MonitorEvent(String text, int icon) {
        this.text = text;
        this.icon = icon;
        this.kind = 1;
        this.priority = 0;
        this.createdAt = System.currentTimeMillis();
    }

    /**
     * A message shown for seconds seconds.
     */
    public MonitorEvent(String text, int icon, int seconds) {
        this.text = text;
        this.icon = icon;
        this.kind = 2;
        this.priority = 1;
        this.delay = seconds * 1000L;
        this.createdAt = System.currentTimeMillis();
    }

    /**
     * Called when the event comes to the head of the queue: loads its icon for painting.
     */
    public final void fire() {
        if (image == null) {
            image = AppState.getInstance().strings.getIconImage(icon);
        }
    }

    public final void tick(long elapsed) {
        delay -= elapsed;
    }

    /**
     * Paints the status line across the clip width, ending at bottom (the screen's content
     * height).
     */
    public final void paint(Graphics g, int bottom) {
        Font font = Font.getDefaultFont();
        int x = g.getClipX();
        int width = g.getClipWidth();
        int height = font.getHeight() + 4;
        if (image != null && image.getHeight() + 4 > height) {
            height = image.getHeight() + 4;
        }
        int y = bottom - height;
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, width, height);
        g.setColor(0x000000);
        g.drawRect(x, y, width - 1, height - 1);
        int textX = x + 2;
        if (image != null) {
            g.drawImage(image, textX, y + height / 2, Graphics.LEFT | Graphics.VCENTER);
            textX += image.getWidth() + 2;
        }
        g.setFont(font);
        g.drawString(text, textX, y + 2, Graphics.LEFT | Graphics.TOP);
    }
}
