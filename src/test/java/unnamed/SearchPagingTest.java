/*
 * Feeds hand-built search_reply XML to ReplyParser and checks how a Search collects area and
 * result windows over several replies. Each page follows the same order as the app: accepts(tx),
 * then startReply with the window's first indexes, then parseSearchReply. Area and item lists are
 * generated with separate page counts and totals, so one test can fake a 30-item result that
 * arrives two items at a time. Other tests check that a reply to an older transaction is refused
 * and that the outcome code reflects which lists came back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** Paging of search results: search replies parsed into a Search, window by window. */
public class SearchPagingTest {

    /**
     * Wraps the body in an XML declaration and the isab-mc2 root; the second parser argument is
     * null here.
     */
    static ReplyParser parse(String body) throws Exception {
        return new ReplyParser(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<isab-mc2>"
                + body + "</isab-mc2>").getBytes("UTF-8")), null);
    }

    static String reply(int tx, String areas, String items) {
        return "<search_reply transaction_id=\"ID" + tx + "\">" + areas + items + "</search_reply>";
    }

    /**
     * Builds count areas from index first, named "Area i" with id "ai"; e.g. areas(3, 0, 2) gives
     * a0 and a1 out of a total of 3.
     */
    static String areas(int total, int first, int count) {
        StringBuffer sb = new StringBuffer("<search_area_list numberitems=\"" + count + "\" total_numberitems=\"" + total + "\">");
        for (int i = first; i < first + count; i++) {
            sb.append("<search_area search_area_type=\"city\"><name>Area " + i + "</name><areaid>a" + i + "</areaid></search_area>");
        }
        return sb.append("</search_area_list>").toString();
    }

    /**
     * Each item i gets itemid poi:i, lat 100+i and lon 200+i, so a parsed item shows which index
     * it came from.
     */
    static String items(int total, int first, int count) {
        StringBuffer sb = new StringBuffer("<search_item_list numberitems=\"" + count + "\" total_numberitems=\"" + total + "\">");
        for (int i = first; i < first + count; i++) {
            sb.append("<search_item search_item_type=\"pointofinterest\"><itemid>poi:" + i + "</itemid><name>Place " + i
                    + "</name><lat>" + (100 + i) + "</lat><lon>" + (200 + i) + "</lon></search_item>");
        }
        return sb.append("</search_item_list>").toString();
    }

    private static int page(Search n, int tx, int firstArea, int firstItem, String body) throws Exception {
        assertTrue(n.accepts(tx));
        n.startReply(firstArea, firstItem);
        ReplyParser p = parse(body);
        p.parseSearchReply(n);
        // 0 when the reply was taken, 2 when it was refused, as the tests below show.
        return p.resultState;
    }

    @Test
    public void nextPageOfItemsIsAppendedAndRepeatedAreasReplaced() throws Exception {
        Search n = new Search("cafe", null);
        assertEquals(0, page(n, 1, 0, 0, reply(1, areas(3, 0, 2), items(30, 0, 2))));
        assertEquals(2, n.getCount());
        assertEquals(3, n.totalAreas());
        assertEquals(2, n.getLoadedCount());
        assertEquals(30, n.getTotalCount());
        assertEquals(1, n.getOutcome());
        // The second page starts at item 2 and resends only area 0.
        assertEquals(0, page(n, 2, 0, 2, reply(2, areas(3, 0, 1), items(30, 2, 2))));
        assertEquals(2, n.getCount()); // area 0 came again: replaced, not added
        assertEquals(4, n.getLoadedCount());
        // Indexes 1 to 3 span both pages; the subtitle holds the itemid.
        SearchItem[] range = n.getRange(1, 3);
        assertEquals("Place 1", range[0].name);
        assertEquals("Place 3", range[2].name);
        assertEquals("poi:3", range[2].subtitle);
        assertEquals("a1", n.getArea(1).id);
        assertEquals("Area 1", n.getArea(1).getLabel());
    }

    @Test
    public void replyToAnOlderTransactionIsRefused() throws Exception {
        Search n = new Search("cafe", null);
        assertTrue(n.accepts(5));
        // Once transaction 5 has been accepted, the older transaction 4 is refused.
        assertTrue(!n.accepts(4));
        n.startReply(0, 0);
        ReplyParser p = parse(reply(4, "", items(9, 0, 2)));
        p.parseSearchReply(n);
        assertEquals(2, p.resultState);
        // A refused reply stores no items and no totals.
        assertEquals(0, n.getLoadedCount());
        assertEquals(0, n.getTotalCount());
    }

    @Test
    public void severalAreasWithoutItemsAskForAnAreaChoice() throws Exception {
        Search n = new Search("Main St", null);
        assertEquals(0, page(n, 1, 0, 0, reply(1, areas(2, 0, 2), "")));
        // Areas with no items give outcome -1, and empty lists give 0.
        assertEquals(-1, n.getOutcome());
        Search none = new Search("nowhere", null);
        assertEquals(0, page(none, 1, 0, 0, reply(1, areas(0, 0, 0), items(0, 0, 0))));
        assertEquals(0, none.getOutcome());
    }
}
