/*
 * Holds the one persistent store chosen at startup: the file-based FileMapCache when the MIDlet
 * has both file read and write permission, otherwise the RecordStoreManager. create has to be
 * called once before getInstance, which returns null until then.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class PersistentKeeper {
    public final PersistentStore store;

    private static PersistentKeeper instance = null;

    private final PersistentStore recordStore;

    /**
     * A second call throws IllegalStateException and keeps the first instance.
     */
    public final static void create(MIDlet midlet) {
        if (instance == null) {
            instance = new PersistentKeeper(midlet);
        } else
            throw new IllegalStateException("PersistentKeeper: createOnlyInstance() called twice!");
    }

    public final static PersistentKeeper getInstance() {
        return instance;
    }

    private PersistentKeeper(MIDlet midlet) {
        this.recordStore = RecordStoreManager.getInstance();
        int read  = midlet.checkPermission("javax.microedition.io.Connector.file.read");
        int write = midlet.checkPermission("javax.microedition.io.Connector.file.write");

        // checkPermission returns 1 only when permission is granted. A denied (0) or undetermined
        // (-1) answer for either permission selects the record store.
        if (read != 1 || write != 1) {
            this.store = this.recordStore;
        } else {
            FileMapCache.init();
            this.store = FileMapCache.getInstance();
        }
    }

    /**
     * Registers the language with whichever store was chosen and returns that store.
     */
    public final PersistentStore register(Language language) {
        this.store.register(language);
        return this.store;
    }
}
