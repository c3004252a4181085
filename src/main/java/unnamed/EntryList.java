/*
 * Holds the favourite entries in a sorted Vector and mirrors each insertion and removal into
 * RecordStoreManager. getInstance must be called before any method that touches the store, because
 * it is the only place that sets the shared store field. dispatchEntries advances stamp and fills
 * the lists used for a sync, while removeEntryById and clearPending act only for a caller holding
 * the current stamp. Methods that change the list are synchronized; enumerateEntries, entryAt and
 * appendEntry are not.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Favourites kept both in memory and in the record store. stamp guards the sync calls; entries
 * with syncState 0 are reported as added and those with 1 as held.
 */
public final class EntryList {

    private Vector entries;
    /**
     * Reset to 0 whenever an entry with id 0 is added, and raised only by dispatchEntries, which
     * accepts a new value only if it is larger.
     */
    public int stamp;
    /**
     * Set to true by dispatchEntries; after the constructor nothing in this class sets it back to
     * false.
     */
    public boolean changed;
    private static EntryList instance;
    private static RecordStoreManager store;

    /**
     * The first call loads the list from the store and sorts it.
     */
    public static final EntryList getInstance() {
        if (instance == null) {
            store = RecordStoreManager.getInstance();
            instance = store.loadFavorites();
            ArraySorter.sort(instance.entries);
        }
        return instance;
    }

    /**
     * The Vector starts with the given capacity and grows by 10 elements at a time.
     */
    public EntryList(int capacity) {
        this.changed = false;
        this.entries = new Vector(capacity, 10);
    }

    /**
     * A non-zero id builds the record with first argument 1 and returns null. An id of 0 builds it
     * with 0, resets stamp to 0 and returns the new record.
     */
    public final synchronized EntryRecord addEntry(int id, String title, String address, int lat, int lon, String[][] photos) {
        if (id != 0) {
            this.insertEntry(new EntryRecord((byte) 1, id, title, address, lat, lon, photos));
            return null;
        } else {
            EntryRecord entry = new EntryRecord((byte) 0, id, title, address, lat, lon, photos);
            this.insertEntry(entry);
            this.stamp = 0;
            return entry;
        }
    }

    private synchronized void insertEntry(EntryRecord entry) {
        int recordId;
        // When the store returns -1, the entry gets no record id and is not added to the list
        // either.
        if ((recordId = store.addFavorite(entry)) == -1) {
            return;
        }

        entry.recordId = recordId;
        this.entries.addElement(entry);
        ArraySorter.sort(instance.entries);
    }

    public final synchronized boolean removeEntry(EntryRecord entry) {
        if (this.entries.removeElement(entry)) {
            entry.syncState = store.removeFavorite(entry);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans from the end, so only the last entry with a matching id is removed, and it is deleted
     * from the store with deleteFavorite rather than removeFavorite.
     */
    public final synchronized boolean removeEntryById(int expectedStamp, int id) {
        if (expectedStamp == this.stamp) {
            for (int index = this.entries.size() - 1; index >= 0; --index) {
                EntryRecord entry;
                if ((entry = (EntryRecord) this.entries.elementAt(index)).id == id) {
                    this.entries.removeElementAt(index);
                    entry.syncState = store.deleteFavorite(entry);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Example: with stamp 3, dispatchEntries(5, ...) sets stamp to 5, adds entries with syncState
     * 0 to addedSet as records and those with 1 to heldSet as id strings, then lets the store fill
     * deletedSet. dispatchEntries(3, ...) returns false and fills nothing.
     */
    public final synchronized boolean dispatchEntries(int newStamp, ObjectList deletedSet, ObjectList addedSet, ObjectList heldSet) {
        if (newStamp > this.stamp) {
            this.stamp = newStamp;
            this.changed = true;
            int size = this.entries.size();

            int index;
            for (index = 0; index < size; ++index) {
                if (((EntryRecord) this.entries.elementAt(index)).syncState == 0) {
                    addedSet.add(this.entries.elementAt(index));
                } else if (((EntryRecord) this.entries.elementAt(index)).syncState == 1) {
                    heldSet.add(String.valueOf(((EntryRecord) this.entries.elementAt(index)).id));
                }
            }

            return store.listFavoriteIds(deletedSet);
        } else {
            return false;
        }
    }

    public final synchronized boolean clearPending(int expectedStamp) {
        if (expectedStamp == this.stamp) {
            // Going backwards keeps the remaining indices valid while removeEntry deletes from the
            // Vector and the store.
            for (int index = this.entries.size() - 1; index >= 0; --index) {
                if (((EntryRecord) this.entries.elementAt(index)).syncState == 0) {
                    this.removeEntry((EntryRecord) this.entries.elementAt(index));
                }
            }

            return store.deleteFavorites();
        } else {
            return false;
        }
    }

    /**
     * False once the entry has been removed from the list.
     */
    public final synchronized boolean isStored(EntryRecord entry) {
        return this.entries.contains(entry);
    }

    public final Enumeration enumerateEntries() {
        return this.entries.elements();
    }

    public final EntryRecord entryAt(int index) {
        return (EntryRecord) this.entries.elementAt(index);
    }

    /**
     * Adds directly, with no record-store write and no sort.
     */
    public final void appendEntry(EntryRecord entry) {
        this.entries.addElement(entry);
    }
}
