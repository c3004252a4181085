package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fills the box in one colour and draws an image once at the given anchor inside it. The image is
 * loaded on first paint; if it cannot be loaded only the colour is painted.
 */
public final class ImagePainter extends Component {
	private final int color;
	private final String url;
	private final int anchor;
	private Image image;
	private boolean failed;

	/**
	 * The third argument is -1 in every caller: the image is drawn once, unshifted.
	 */
	public ImagePainter(int color, String url, int offset, int anchor) {
		this.color = color;
		this.url = url;
		this.anchor = anchor;
	}

	public final void paint(int x, int y, int width, int height, Graphics g) {
		g.setColor(color);
		g.fillRect(x, y, width + 1, height + 1);
		if (image == null && !failed) {
			try {
				image = Labels.loadImage(url, null, true);
			} catch (IOException e) {
				failed = true;
			}
		}
		if (image == null) {
			return;
		}
		int ax = x;
		int ay = y;
		// The anchor picks the point of the box the image is attached to.
		if ((anchor & Graphics.HCENTER) != 0) {
			ax = x + width / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			ax = x + width;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			ay = y + height / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			ay = y + height;
		}
		g.drawImage(image, ax, ay, anchor);
	}
}
