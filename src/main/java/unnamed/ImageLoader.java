package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads the images a page queued during layout, one after the other, and repaints the canvas
 * after each. cancel stops it before the next image.
 */
public final class ImageLoader extends Thread {
    public BrowserCanvas canvas = null;
    private final ObjectList queue;
    private boolean cancelled = false;

    public ImageLoader(ObjectList queue) {
        this.queue = queue;
    }

    /**
     * Opens src relative to the current page; null when it cannot be read.
     */
    public static final Image loadImage(String src) {
        InputStream in = UrlUtil.getInstance().openStream(src);
        Image image = null;
        if (in != null) {
            try {
                image = Image.createImage(in);
            } catch (IOException e) {
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return image;
    }

    public final void run() {
        for (int i = 0; i < queue.count && !cancelled; i++) {
            ImageElement element = (ImageElement) queue.get(i);
            element.setImage(loadImage(element.source));
            canvas.repaint();
        }
    }

    public final void cancel() {
        cancelled = true;
    }
}
