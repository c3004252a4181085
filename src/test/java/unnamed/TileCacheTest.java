package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The tile cache: oldest tiles go first, a tile put again counts as new. */
public class TileCacheTest {

    @Test
    public void overflowEvictsTheOldestTile() {
        TileCache c = new TileCache(2);
        Image a = new Image();
        c.putOverflow(1, a);
        c.putOverflow(2, new Image());
        c.putOverflow(1, a); // 1 is now the newest
        c.putOverflow(3, new Image());
        assertSame(a, c.get(1));
        assertNull(c.get(2));
        assertNotNull(c.get(3));
    }

    @Test
    public void trimMakesRoomForOneMore() {
        TileCache c = new TileCache(2);
        c.put(1, new Image());
        c.put(2, new Image());
        c.put(3, new Image()); // put may grow past the capacity
        assertNotNull(c.get(1));
        c.trim();
        assertNull(c.get(1));
        assertNull(c.get(2));
        assertNotNull(c.get(3));
    }

    /** The map storage's queue: a route set only if none is (setRouteIfAbsent) ends a waiting take, as setRoute does. */
    @Test
    public void routeHandedBackEndsTheWait() throws Exception {
        final TileRequestQueue q = new TileRequestQueue();
        Thread worker = new Thread() {
            public void run() { q.take(); }
        };
        worker.setDaemon(true);
        worker.start();
        Thread.sleep(200);
        q.setRouteIfAbsent(new RouteRecord(null, null));
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    /** The tile store on the phone's file system (file:///C:/other/mapcache/, under MicroEmulator's): flush empties it. */
    @Test
    public void fileStoreFlushEmptiesIt() throws Exception {
        new java.io.File(System.getProperty("user.home"), ".microemulator/filesystem/C:/other").mkdirs();
        FileMapCache.init();
        FileMapCache store = FileMapCache.getInstance();
        store.write(15, new byte[] {15});
        assertEquals(15, store.read(15)[0]);
        store.flush();
        assertNull(store.read(15));
    }
}
