/*
 * Animates a walking sprite on its own thread. run loops forever, calling advanceFrame every 100
 * ms. While active and running are both true, advanceFrame steps to the next frame and asks the
 * canvas to repaint; otherwise it blocks in wait. setActive and setRunning share the object's
 * monitor with that loop: setting either flag wakes it with notifyAll, and clearing either resets
 * the frame to 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class AnimatedSprite implements Runnable {
    private final Sprite sprite;
    private final MapCanvas canvas;
    private boolean active;
    private boolean running;

    public AnimatedSprite(MapCanvas canvas) {
        this.canvas = canvas;
        // A 1×1 placeholder image, so the sprite exists before setImage loads the real frames.
        this.sprite = new Sprite(Image.createImage(1, 1));
    }

    public final void setImage(ResourceLoader loader) {
        Image walkImage = loader.getIconImage(18);
        // The icon image is cut into frames 32 pixels wide and 30 high; Sprite rejects an image
        // whose size is not a multiple of these.
        this.sprite.setImage(walkImage, 32, 30);
    }

    public final void setPosition(int x, int y) {
        int spriteHeight = this.sprite.getHeight();
        // y is taken as the bottom edge; e.g. y 100 with a height of 30 puts the top at 70.
        this.sprite.setPosition(x, y - spriteHeight);
    }

    public final int getX() {
        return this.sprite.getX();
    }

    public final int getY() {
        return this.sprite.getY();
    }

    public final int getWidth() {
        return this.sprite.getWidth();
    }

    public final int getHeight() {
        return this.sprite.getHeight();
    }

    public final void paint(Graphics graphics) {
        this.sprite.paint(graphics);
    }

    public final synchronized void setActive(boolean active) {
        this.active = active;
        if (!this.active) {
            this.sprite.setFrame(0);
            // Only deactivation repaints at once, so the reset frame is shown; setRunning(false)
            // just resets the frame.
            this.canvas.repaintAnimation();
        } else {
            this.notifyAll();
        }
    }

    public final synchronized void setRunning(boolean running) {
        this.running = running;
        if (!this.running) {
            this.sprite.setFrame(0);
        } else {
            this.notifyAll();
        }
    }

    // Advances the animation while both flags are set, otherwise waits to be woken up
    private synchronized void advanceFrame() {
        if (this.active && this.running) {
            this.sprite.nextFrame();
            this.canvas.repaintAnimation();
        } else {
            try {
                this.wait();
            } catch (InterruptedException e) {
            }
        }
    }

    public final void run() {
        while (true) {
            this.advanceFrame();
            try {
                // The sleep is outside the monitor, so setActive and setRunning can take the lock
                // between frames.
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }
    }
}
