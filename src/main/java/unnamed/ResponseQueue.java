package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Kind 6 markers are keyed by rotation; all others by a key combined from width, height and kind.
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
            // Only kind 6 markers are consumed; the others stay queued
            if (marker.kind == 6) {
                this.items.remove(new Short(marker.rotation));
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
        Long key = new Long(Motion.combineKey(marker.width, marker.height, marker.kind));
        // A kind 6 marker replaces any marker with the same rotation. Other kinds keep the first
        // marker for a key and drop later ones.
        if (marker.kind == 6) {
            Short shortKey = new Short(marker.rotation);
            this.items.put(shortKey, marker);
        } else if (!items.containsKey(key)) {
            this.items.put(key, marker);
        }
        this.notifyAll();
    }

    /**
     * Only markers other than kind 6 can match, since only they use Long keys.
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
