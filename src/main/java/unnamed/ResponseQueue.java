package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Zoom 6 cells are keyed by quadrant; all others by a key combined from their tile indices and zoom.
 * Setting a finisher ends every wait.
 */
public final class ResponseQueue {
    private final Hashtable items = new Hashtable();
    private RouteRecord finisher;

    /**
     * Blocks until a marker arrives or a finisher is set. put, setFinisher and setFinisherIfAbsent notify.
     */
    private synchronized void awaitItems() {
        while (items.isEmpty() && !isFinished()) {
            try {
                wait();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns null once finished, even if markers remain.
     */
    public final synchronized TileCell take() {
        TileCell marker = null;
        this.awaitItems();
        if (isFinished()) {
            return null;
        }
        if (!items.isEmpty()) {
            Enumeration elements = items.elements();
            marker = (TileCell) elements.nextElement();
            // Only zoom 6 cells are consumed; the others stay queued
            if (marker.zoom == 6) {
                this.items.remove(new Short(marker.quadrant));
            }
        }
        return marker;
    }

    /**
     * Returns a snapshot of all markers without removing any.
     */
    public final synchronized TileCell[] takeAll() {
        this.awaitItems();
        if (isFinished()) {
            return null;
        }
        if (!items.isEmpty()) {
            Enumeration elements = items.elements();
            TileCell[] result = new TileCell[items.size()];
            int index = 0;
            while (elements.hasMoreElements()) {
                result[index++] = (TileCell) elements.nextElement();
            }
            return result;
        }
        return null;
    }

    public final synchronized void put(TileCell marker) {
        Long key = new Long(Motion.combineKey(marker.latIndex, marker.lonIndex, marker.zoom));
        // A zoom 6 cell replaces any cell with the same quadrant. Other zooms keep the first
        // cell for a key and drop later ones.
        if (marker.zoom == 6) {
            Short shortKey = new Short(marker.quadrant);
            this.items.put(shortKey, marker);
        } else if (!items.containsKey(key)) {
            this.items.put(key, marker);
        }
        this.notifyAll();
    }

    /**
     * Only cells of zooms other than 6 can match, since only they use Long keys.
     */
    public final synchronized void removeById(long id) {
        Long lid = new Long(id);
        items.remove(lid);
    }

    public final synchronized void clear() {
        this.items.clear();
    }

    public final synchronized void setFinisher(RouteRecord request) {
        this.finisher = request;
        this.notifyAll();
    }

    public final synchronized boolean isFinished() {
        if (this.finisher != null) {
            return true;
        }
        return false;
    }

    public final synchronized RouteRecord takeFinisher() {
        RouteRecord temp = this.finisher;
        this.finisher = null;
        return temp;
    }

    /**
     * Like setFinisher, but keeps a finisher already set.
     */
    public final synchronized void setFinisherIfAbsent(RouteRecord request) {
        if (this.finisher == null) {
            this.finisher = request;
            this.notifyAll();
        }
    }
}
