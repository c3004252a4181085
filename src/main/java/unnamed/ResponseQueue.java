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
     * Blocks until a cell arrives or a finisher is set. put, setFinisher and setFinisherIfAbsent notify.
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
     * Returns null once finished, even if cells remain.
     */
    public final synchronized TileCell take() {
        TileCell cell = null;
        this.awaitItems();
        if (isFinished()) {
            return null;
        }
        if (!items.isEmpty()) {
            Enumeration elements = items.elements();
            cell = (TileCell) elements.nextElement();
            // Only zoom 6 cells are consumed; the others stay queued
            if (cell.zoom == 6) {
                this.items.remove(new Short(cell.quadrant));
            }
        }
        return cell;
    }

    /**
     * Returns a snapshot of all cells without removing any.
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

    public final synchronized void put(TileCell cell) {
        Long key = new Long(Motion.combineKey(cell.latIndex, cell.lonIndex, cell.zoom));
        // A zoom 6 cell replaces any cell with the same quadrant. Other zooms keep the first
        // cell for a key and drop later ones.
        if (cell.zoom == 6) {
            Short shortKey = new Short(cell.quadrant);
            this.items.put(shortKey, cell);
        } else if (!items.containsKey(key)) {
            this.items.put(key, cell);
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
