package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageElement extends Widget {

    public String source;
    private short width2 = 0;
    private short height2 = 0;
    private boolean loaded = false;
    private Image image = null;

    public ImageElement(ItemGroup parent, String label, String source,
                        short w, short h) {
        super(parent);
        this.source = source;
        this.width2 = w;
        this.height2 = h;
    }

    /**
     * With both sizes given, the image is queued on the viewport and the given size drives layout.
     * Otherwise it is loaded now so its size is known.
     */
    public final void layout(HtmlDocument project) {
        try {
            System.gc();
            if (this.height2 > 0 && this.width2 > 0) {
                // size already known: the viewport loads the image later
                project.imageQueue.add(this);
            } else {
                this.image = ImageLoader.loadImage(this.source);
                this.width2 = (short) this.image.getWidth();
                this.height2 = (short) this.image.getHeight();
                this.loaded = true;
            }

            // The 4-pixel gap goes before the element. With cursorX 10 and width 30, x becomes 14
            // and cursorX becomes 44.
            this.x = (short) (project.x + 4);
            this.y = project.y;
            this.width = this.width2;
            this.height = this.height2;
            project.x = (short) (this.x + this.width);
            project.add(this);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            this.loaded = false;
        }
    }

    public final void paint(Graphics g) {
        if (this.loaded) {
            // Anchored bottom-left at y + height, so the image's bottom edge sits on the element's
            // bottom.
            g.drawImage(this.image, this.x, y + this.height,
                        Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * A null image leaves the size and the loaded flag unchanged.
     */
    public final void setImage(Image image2) {
        this.image = image2;
        if (this.image != null) {
            this.width2 = (short) this.image.getWidth();
            this.height2 = (short) this.image.getHeight();
            this.loaded = true;
        }
    }
}
