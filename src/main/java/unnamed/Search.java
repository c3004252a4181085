package unnamed;

import java.util.Vector;

/**
 * A paged search: the query sent to the server and the result sink ReplyParser fills. Areas
 * (matching cities or districts) and items (places) are loaded page by page; loadedAreas()/totalAreas()
 * give the loaded and total areas, loadedItems()/totalItems() the loaded and total items. Replies are
 * taken only for the latest transaction passed to accepts; each reply fills the windows given to
 * startReply.
 */
public class Search {
    public String name;
    public StoredItem region;
    /** The chosen area the items are searched in, or null. */
    public SearchArea chosenArea;
    private final Vector areas = new Vector();
    private final Vector items = new Vector();
    private int areaTotal;
    private int itemTotal;
    private int transaction;
    private int nextArea;
    private int nextItem;

    public Search() {
        this.name = "";
    }

    public Search(String text, StoredItem region) {
        this.name = text;
        this.region = region;
    }

    /**
     * Makes tx the only transaction whose reply is taken. Transaction numbers grow, so an older
     * one is refused.
     */
    public final synchronized boolean accepts(int tx) {
        if (tx > transaction) {
            transaction = tx;
            return true;
        }
        return false;
    }

    /**
     * Called as the request goes out: the reply's areas and items are the windows starting at
     * these indexes, so an entry already loaded is replaced rather than added twice.
     */
    public final synchronized void startReply(int firstArea, int firstItem) {
        nextArea = firstArea;
        nextItem = firstItem;
    }

    public final synchronized int loadedAreas() {
        return areas.size();
    }

    public final synchronized int totalAreas() {
        return areaTotal;
    }

    public final synchronized int loadedItems() {
        return items.size();
    }

    public final synchronized int totalItems() {
        return itemTotal;
    }

    public final synchronized boolean addSearchArea(int tx, int total, SearchArea area) {
        if (tx != transaction) {
            return false;
        }
        areaTotal = total;
        put(areas, nextArea++, area);
        return true;
    }

    public final synchronized boolean addSearchItem(int tx, int total, SearchItem item) {
        if (tx != transaction) {
            return false;
        }
        itemTotal = total;
        put(items, nextItem++, item);
        return true;
    }

    public final synchronized boolean onNoSearchAreas(int tx) {
        if (tx != transaction) {
            return false;
        }
        areaTotal = 0;
        return true;
    }

    public final synchronized boolean onNoSearchItems(int tx) {
        if (tx != transaction) {
            return false;
        }
        itemTotal = 0;
        return true;
    }

    private static void put(Vector v, int index, Object o) {
        if (index < v.size()) {
            v.setElementAt(o, index);
        } else {
            v.addElement(o);
        }
    }

    /**
     * The number of areas loaded.
     */
    public final synchronized int getCount() {
        return areas.size();
    }

    /**
     * The loaded area at index (0 to getCount() - 1).
     */
    public final synchronized SearchArea getArea(int index) {
        return (SearchArea) areas.elementAt(index);
    }

    /**
     * -1 when several areas matched and no item was loaded (an area must be chosen), 0 when
     * nothing was found, 1 when there are items to show.
     */
    public final synchronized int getOutcome() {
        if (items.size() != 0) {
            return 1;
        }
        return areas.size() > 1 ? -1 : 0;
    }

    public final synchronized int getLoadedCount() {
        return items.size();
    }

    public final synchronized int getTotalCount() {
        return itemTotal;
    }

    /**
     * The loaded items from index first to last, both included.
     */
    public final synchronized SearchItem[] getRange(int first, int last) {
        SearchItem[] range = new SearchItem[last - first + 1];
        for (int i = first; i <= last; i++) {
            range[i - first] = (SearchItem) items.elementAt(i);
        }
        return range;
    }
}
