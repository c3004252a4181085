package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Zoom 6 cells are keyed by quadrant; all others by a key combined from their tile indices and zoom.
 * Setting a route ends every wait.
 */
public final class TileRequestQueue {
    private final Hashtable items = new Hashtable();
    private RouteRecord route;

    /**
     * Blocks until a cell arrives or a route is set. put, setRoute and setRouteIfAbsent notify.
     */
    private synchronized void awaitItems() {
        while (items.isEmpty() && !hasRoute()) {
            try {
                wait();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns null while a route is set, even if cells remain.
     */
    public final synchronized TileCell take() {
        TileCell cell = null;
        this.awaitItems();
        if (hasRoute()) {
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
        if (hasRoute()) {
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
        Long key = new Long(MapProjection.tileKey(cell.latIndex, cell.lonIndex, cell.zoom));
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

    public final synchronized void setRoute(RouteRecord request) {
        this.route = request;
        this.notifyAll();
    }

    public final synchronized boolean hasRoute() {
        if (this.route != null) {
            return true;
        }
        return false;
    }

    public final synchronized RouteRecord takeRoute() {
        RouteRecord temp = this.route;
        this.route = null;
        return temp;
    }

    /**
     * Like setRoute, but keeps a route already set.
     */
    public final synchronized void setRouteIfAbsent(RouteRecord request) {
        if (this.route == null) {
            this.route = request;
            this.notifyAll();
        }
    }
}
