package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Decoded tile images by key, oldest first out. put may grow past the capacity; putOverflow and
 * trim evict the oldest entries.
 */
public final class TileCache {

	private final int capacity;
	private final Hashtable images;
	/** Keys (Long) in insertion order, oldest first. */
	private final Vector order;

	public TileCache(int capacity) {
		this.capacity = capacity;
		this.images = new Hashtable();
		this.order = new Vector();
	}

	public final synchronized Image get(long key) {
		return (Image) this.images.get(new Long(key));
	}

	public final synchronized void put(long key, Image image) {
		Long k = new Long(key);
		this.order.removeElement(k);
		this.order.addElement(k);
		this.images.put(k, image);
	}

	/** Adds the image and evicts the oldest entries beyond the capacity. */
	public final synchronized void putOverflow(long key, Image image) {
		put(key, image);
		while (this.order.size() > this.capacity) {
			evictOldest();
		}
	}

	/** Evicts the oldest entries until one more image fits within the capacity. */
	public final synchronized void trim() {
		while (this.order.size() >= this.capacity && !this.order.isEmpty()) {
			evictOldest();
		}
	}

	public final synchronized void clear() {
		this.images.clear();
		this.order.removeAllElements();
	}

	private void evictOldest() {
		this.images.remove(this.order.elementAt(0));
		this.order.removeElementAt(0);
	}
}
