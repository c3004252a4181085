/*
 * Checks a favourites sync against the shared EntryList and RecordStoreManager singletons of the
 * running phone. Entries are added and removed on the phone, and RequestWriter turns the list into
 * the request XML, which is parsed back and checked. A server reply is then merged twice: once
 * with a stale transaction id, which must change nothing, and once with the id the request set.
 * The merged list and the record store are checked last. The finally block undoes every change, so
 * later tests see the list as before.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/** The favourites merge: what the phone sends (EntryList / RecordStoreManager) and how a user_favorites_reply is merged. */
public class FavoritesSyncTest {

    /**
     * The singletons used below belong to the started MIDlet; Emulator.start returns at once if an
     * earlier class already started it.
     */
    @BeforeClass
    public static void phone() throws Exception {
        Emulator.start();
    }

    /**
     * Linear scan by name that returns the first match or null; the cleanup loop relies on null to
     * stop.
     */
    private static EntryRecord find(EntryList list, String name) {
        for (Enumeration e = list.enumerateEntries(); e.hasMoreElements(); ) {
            EntryRecord r = (EntryRecord) e.nextElement();
            if (name.equals(r.name)) return r;
        }
        return null;
    }

    /**
     * Reads only the first element named list and joins its ids, each followed by a space, so a
     * search for "9001 " cannot match "90010"; with no such element it yields "" and indexOf gives
     * -1.
     */
    private static String ids(Element root, String list) {
        StringBuffer sb = new StringBuffer();
        org.w3c.dom.NodeList l = root.getElementsByTagName(list);
        if (l.getLength() == 0) return "";
        org.w3c.dom.NodeList ids = ((Element) l.item(0)).getElementsByTagName("favorite_id");
        for (int i = 0; i < ids.getLength(); i++) sb.append(ids.item(i).getTextContent()).append(' ');
        return sb.toString();
    }

    @Test
    public void syncSendsThePhoneChangesAndMergesTheServerList() throws Exception {
        EntryList list = EntryList.getInstance();
        int oldStamp = list.stamp;
        // Keeps the request's transaction id apart from the stored stamp; writeFavorites stores tx
        // as the new stamp, which is checked below.
        int tx = oldStamp + 100;
        try {
            // Id 0 is an entry with no server id yet; 9001 and 9002 act as server ids, and
            // removing 9002 makes it a deletion to report.
            list.addEntry(0, "T Home", "made on the phone", 10, 20, null);
            list.addEntry(9001, "T Held", "", 1, 2, null);
            list.addEntry(9002, "T Gone", "", 3, 4, null);
            list.removeEntry(find(list, "T Gone"));

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new RequestWriter(out, "UTF-8", tx).writeFavorites(list);
            Element req = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(out.toByteArray())).getDocumentElement();
            assertTrue(ids(req, "favorite_id_list").indexOf("9001 ") >= 0);
            assertTrue(ids(req, "delete_favorite_id_list").indexOf("9002 ") >= 0);
            assertFalse(ids(req, "favorite_id_list").indexOf("9002 ") >= 0);
            boolean sent = false;
            org.w3c.dom.NodeList added = req.getElementsByTagName("favorite");
            for (int i = 0; i < added.getLength(); i++) {
                Element f = (Element) added.item(i);
                if ("T Home".equals(f.getAttribute("name"))) {
                    sent = true;
                    assertEquals("made on the phone", f.getAttribute("description"));
                    assertEquals("10", f.getElementsByTagName("lat").item(0).getTextContent());
                }
            }
            assertTrue(sent);
            assertEquals(tx, list.stamp);
            assertTrue(list.changed);

            // %d takes the transaction id. The reply gives T Home the server id 9101, adds T Web
            // and deletes 9001.
            String reply = "<user_favorites_reply transaction_id=\"ID%d\"><add_favorite_list>"
                    + "<favorite id=\"9101\" name=\"T Home\" description=\"made on the phone\"><position_item><lat>10</lat><lon>20</lon></position_item></favorite>"
                    + "<favorite id=\"9102\" name=\"T Web\" description=\"\"><position_item><lat>5</lat><lon>6</lon></position_item></favorite>"
                    + "</add_favorite_list><delete_favorite_id_list><favorite_id>9001</favorite_id></delete_favorite_id_list></user_favorites_reply>";
            // The id tx - 1 does not match the stamp tx, so the merge ends with resultState 2 and
            // T Web is not added.
            ReplyParser stale = SearchPagingTest.parse(String.format(reply, tx - 1));
            stale.parseFavoritesReply(list);
            assertEquals(2, stale.resultState);
            assertNull(find(list, "T Web"));

            ReplyParser p = SearchPagingTest.parse(String.format(reply, tx));
            p.parseFavoritesReply(list);
            assertEquals(0, p.resultState);
            EntryRecord home = find(list, "T Home");
            assertEquals(9101, home.id); // the id-less copy was replaced by the server's
            assertEquals(1, home.syncState);
            assertEquals(6, find(list, "T Web").y);
            // T Held (9001) goes, as the reply's delete list asks.
            assertNull(find(list, "T Held"));
            ObjectList markers = new ObjectList();
            RecordStoreManager.getInstance().listFavoriteIds(markers);
            assertFalse(markers.contains("9002"));
            // Reading back from the record store shows that the merge was stored, not only applied
            // in memory.
            EntryList stored = RecordStoreManager.getInstance().loadFavorites();
            assertNotNull(find(stored, "T Web"));
            assertNull(find(stored, "T Held"));
            assertEquals(9101, find(stored, "T Home").id);
        } finally {
            String[] mine = {"T Home", "T Held", "T Gone", "T Web"};
            for (int i = 0; i < mine.length; i++) {
                // Removes every entry with the name, since a failed run could leave duplicates
                // behind.
                for (EntryRecord r; (r = find(list, mine[i])) != null; ) list.removeEntry(r);
            }
            RecordStoreManager.getInstance().deleteFavorites();
            list.stamp = oldStamp;
            list.changed = false;
        }
    }
}
