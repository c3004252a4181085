/*
 * A widget that shows one image inside an HtmlDocument layout. layout either queues it on the
 * viewport's imageQueue when the size is already given, or loads the image at once, then places it
 * at the viewport's current x. setImage supplies an image loaded later, and paint draws only once
 * an image is in place.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageElement extends Widget {

    public String source;
    private short imageWidth = 0;
    private short imageHeight = 0;
    private boolean loaded = false;
    private Image image = null;

    public ImageElement(ItemGroup parent, String label, String source,
                        short w, short h) {
        super(parent);
        this.source = source;
        this.imageWidth = w;
        this.imageHeight = h;
    }

    public final void layout(HtmlDocument viewport) {
        try {
            System.gc();
            if (this.imageHeight > 0 && this.imageWidth > 0) {
                // size already known: the viewport loads the image later
                viewport.imageQueue.add(this);
            } else {
                this.image = ImageLoader.loadImage(this.source);
                this.imageWidth = (short) this.image.getWidth();
                this.imageHeight = (short) this.image.getHeight();
                this.loaded = true;
            }

            // Placed 4 pixels right of viewport.x, which then moves past the image: a viewport.x
            // of 10 and a width of 30 give x 14 and a new viewport.x of 44.
            this.x = (short) (viewport.x + 4);
            this.y = viewport.y;
            this.width = this.imageWidth;
            this.height = this.imageHeight;
            viewport.x = (short) (this.x + this.width);
            viewport.add(this);
        } catch (Exception e) {
            // A failed load leaves the element unplaced and not added to the viewport, and paint
            // then draws nothing.
            System.out.println(e.getMessage());
            this.loaded = false;
        }
    }

    public final void paint(Graphics g) {
        if (this.loaded) {
            g.drawImage(this.image, this.x, y + this.height,
                        Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    public final void setImage(Image image) {
        this.image = image;
        if (this.image != null) {
            this.imageWidth = (short) this.image.getWidth();
            this.imageHeight = (short) this.image.getHeight();
            this.loaded = true;
        }
    }
}
