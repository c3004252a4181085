/*
 * Feeds hand-written XML replies, built by SearchPagingTest.parse, to ReplyParser and checks what
 * each parse method fills in, its resultState, and when it throws InvalidDataException. HttpTask
 * is checked for how handleResult maps a status code to a retry or to an errorCode.
 * ServerConnection is checked for which server it picks from a server list and for fetchFromServer
 * against a one-connection local socket server. Except for the service test, which restores
 * AppState.routePlans, each test builds its own objects.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static unnamed.SearchPagingTest.parse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/**
 * The reply parser: status codes and what they mean for a retry, malformed replies, and a reply of each kind;
 * the server connection: its choice from a server list and its GETs.
 */
public class ReplyParserTest {

    /**
     * A street search item whose name is filled in by String.format; it is used as the route's
     * origin and destination below.
     */
    private static final String ITEM = "<search_item search_item_type=\"street\"><itemid>s:1</itemid><name>%s</name><lat>7</lat><lon>8</lon></search_item>";

    @Test
    public void statusCodeEndsTheReplyButKeepsANewToken() throws Exception {
        // The status code stops the reply with resultState 1, but the auth_token that follows it
        // is still read.
        ReplyParser p = parse("<status_code>-208</status_code><status_message>expired</status_message><auth_token>tok2</auth_token>");
        p.parseSearchReply(new Search());
        assertEquals(1, p.resultState);
        assertEquals(-208, p.statusCode);
        assertEquals("tok2", p.authToken);
        p = parse("<email_reply transaction_id=\"ID3\"><status_code>-5</status_code><status_message>no</status_message></email_reply>");
        p.parseEmailReply();
        assertEquals(1, p.resultState);
        assertEquals(-5, p.statusCode);
    }

    @Test
    public void statusCodeDecidesRetryAndErrorCategory() throws Exception {
        // These two codes make handleResult return true, which the tests treat as a retry.
        assertTrue(result(-210, null).handleResult()); // retry
        assertTrue(result(-211, null).handleResult());
        // Other codes return false with errorCode = category | (code & 0xffff): -201 is
        // 0xFFFFFF37, whose low 16 bits 0xFF37 give 0x4FF37.
        assertCategory(0x40000, -201);
        assertCategory(0x40000, -402);
        assertCategory(0x50000, -202); // re-login
        assertCategory(0x50000, -207);
        assertCategory(0x60000, -307);
        assertCategory(0x80000, -300);
        Search n = new Search();
        // The Search is set to accepts(2), while the reply carries transaction id ID1; after that
        // parse, handleResult returns false with the bare 0x20000.
        n.accepts(2);
        HttpTask refused = result(0, "<search_reply transaction_id=\"ID1\">" + SearchPagingTest.items(1, 0, 1) + "</search_reply>");
        refused.createParser().parseSearchReply(n);
        assertFalse(refused.handleResult());
        assertEquals(0x20000, refused.errorCode);
    }

    private static void assertCategory(int category, int code) throws Exception {
        HttpTask t = result(code, null);
        assertFalse(t.handleResult());
        assertEquals(category | (code & 0xffff), t.errorCode);
    }

    /**
     * Builds a task whose stream holds the body inside <isab-mc2> as UTF-8. With no body it writes
     * a status element for the code and parses it at once, so handleResult sees that code; when a
     * body is given, the caller parses it.
     */
    static HttpTask result(int code, String body) throws Exception {
        HttpTask t = new HttpTask(null, "http://x/xmlfile");
        t.responseCode = 200;
        t.inputStream = new ByteArrayInputStream(("<isab-mc2>" + (body != null ? body
                : "<status_code>" + code + "</status_code><status_message>m</status_message>") + "</isab-mc2>").getBytes("UTF-8"));
        if (body == null) {
            t.createParser().parseEmailReply();
        }
        return t;
    }

    @Test
    public void malformedRepliesRaiseInvalidData() throws Exception {
        String[] bad = {
            "<search_reply><search_item_list numberitems=\"1\" total_numberitems=\"1\"/></search_reply>", // no transaction id
            "<search_reply transaction_id=\"IDx7\"/>", // not a number
            "<search_reply transaction_id=\"ID1\"><search_item_list total_numberitems=\"1\"/></search_reply>", // no numberitems
            "<email_reply transaction_id=\"ID1\"></email_reply>", // required child missing
            "<search_reply transaction_id=\"ID1\"><status_code></status_code></search_reply>", // empty code
        };
        for (int i = 0; i < bad.length; i++) {
            ReplyParser p = parse(bad[i]);
            try {
                // Index 3 is the email reply; the others are parsed as search replies.
                if (i == 3) {
                    p.parseEmailReply();
                } else {
                    Search n = new Search();
                    n.accepts(1);
                    p.parseSearchReply(n);
                }
                // Reached only if the parser took the flawed reply without throwing.
                fail("accepted: " + bad[i]);
            } catch (InvalidDataException expected) {
            }
        }
        // Empty input is not an error: it ends with resultState 3.
        ReplyParser empty = parse("");
        empty.parseSearchReply(new Search());
        assertEquals(3, empty.resultState);
    }

    @Test
    public void routeReplyFillsTheRouteOfItsTransactionOnly() throws Exception {
        String body = "<route_reply transaction_id=\"ID4\" route_id=\"R9\"><s><total_distance_nbr>2500</total_distance_nbr>"
                + "<total_time>about 600</total_time><average_speed_nbr>50</average_speed_nbr><routing_vehicle>passengercar</routing_vehicle>"
                + "<boundingbox north_lat=\"10\" south_lat=\"1\" east_lon=\"20\" west_lon=\"2\"/></s>"
                + "<o>" + String.format(ITEM, "From St") + "</o><d>" + String.format(ITEM, "To St") + "</d><i/></route_reply>";
        RouteRecord route = new RouteRecord(null, null);
        // Returns true and makes 4 the current sequence, matching the reply's ID4.
        assertTrue(route.advanceSequence(4));
        ReplyParser p = parse(body);
        p.parseRouteReply(route);
        assertEquals(0, p.resultState);
        assertEquals("R9", route.name);
        // total_distance_nbr 2500 is shown as "2.5 km", and "about 600" is reduced to "600".
        assertEquals("2.5 km", route.distanceText);
        assertEquals("600", route.timeText);
        assertEquals("From St", route.fromNode.name);
        assertEquals("To St", route.toNode.name);
        // x1 comes from north_lat 10 and y2 from west_lon 2.
        assertEquals(10, route.bounds.x1);
        assertEquals(2, route.bounds.y2);
        assertTrue(route.advanceSequence(5)); // a newer request went out: the reply to 4 is refused
        // The same reply under a new id, parsed after the sequence moved to 5, ends with
        // resultState 2 and leaves the route named R9.
        p = parse(body.replace("R9", "R10"));
        p.parseRouteReply(route);
        assertEquals(2, p.resultState);
        assertEquals("R9", route.name);
    }

    @Test
    public void poiInfoReplyMakesPhoneFieldsDialable() throws Exception {
        Landmark poi = new Landmark("Cafe", "poi:1", null, 0, 0);
        ReplyParser p = parse("<poi_info_reply transaction_id=\"ID2\"><item numberfields=\"2\"><a>Cafe</a><b>Food</b>"
                + "<info_field info_type=\"phone_number\"><l>Phone</l><v>+49 (30) 123-45</v></info_field>"
                + "<info_field info_type=\"image_url\"><l>Image</l><v>http://i/x.png</v></info_field></item></poi_info_reply>");
        p.parsePoiInfoReply(poi);
        assertEquals("Food", poi.category);
        // "+49 (30) 123-45" loses its spaces, parentheses and hyphens; the URL adds the "tel:"
        // prefix, and the table row holds the bare number.
        assertEquals("tel:+493012345", poi.phoneUrl);
        assertEquals("+493012345", poi.table[0][1]);
        // The image field is the second info field, so its row is 1.
        assertEquals(1, poi.imageRow);
        assertEquals("http://i/x.png", poi.table[1][1]);
        try {
            // The replaces turn numberfields into 1 and add two info fields, one more than
            // declared, and the parser must throw.
            parse("<poi_info_reply transaction_id=\"ID2\"><item numberfields=\"0\"><a/><b/></item></poi_info_reply>".replace("\"0\"", "\"1\"")
                    .replace("</item>", "<info_field info_type=\"x\"><l/><v/></info_field><info_field info_type=\"x\"><l/><v/></info_field></item>"))
                    .parsePoiInfoReply(poi);
            fail("more info fields than numberfields");
        } catch (InvalidDataException expected) {
        }
    }

    @Test
    public void topRegionReplyListsRegionsUnlessCrcIsCurrent() throws Exception {
        // The result is an array of the regions followed by the CRC; the second region has no
        // bounding box.
        Object[] r = (Object[]) parse("<top_region_reply transaction_id=\"ID3\" top_region_crc=\"c7\"><l numberitems=\"2\">"
                + "<r><top_region_id>1</top_region_id><name_node>Sweden</name_node><boundingbox north_lat=\"4\" south_lat=\"3\" east_lon=\"2\" west_lon=\"1\"/></r>"
                + "<r><top_region_id>2</top_region_id><name_node>Norway</name_node></r></l></top_region_reply>").parseTopRegionReply();
        StoredItem[] regions = (StoredItem[]) r[0];
        assertEquals("c7", r[1]);
        // The id lands in name and the region's name in url.
        assertEquals("2", regions[1].name);
        assertEquals("Norway", regions[1].url);
        // When the reply reports the CRC as current, the result is null instead of a list.
        assertNull(parse("<top_region_reply transaction_id=\"ID3\" top_region_crc=\"c7\"><top_region_crc_ok/></top_region_reply>").parseTopRegionReply());
    }

    @Test
    public void userShowReplyGrantsTheRightsOfEachType() throws Exception {
        // With rights of types 6 and 65536 and a PIN, the user gets the basic, extra and middle
        // rights and login, but not the full right.
        UserRights u = parse("<user_show_reply transaction_id=\"ID5\"><u><user_id>joe</user_id><right type=\"6\"/>"
                + "<right type=\"65536\"/><pin id=\"1\" PIN=\"1234\"/></u></user_show_reply>").parseUserShowReply();
        assertEquals("joe", u.userId);
        assertTrue(u.basicRight);
        assertTrue(u.extras);
        assertTrue(u.middleRight);
        assertFalse(u.fullRight);
        assertTrue(u.loginEnabled);
        // A single right of type 5 gives the full right without the basic one.
        u = parse("<user_show_reply transaction_id=\"ID5\"><u><right type=\"5\"/></u></user_show_reply>").parseUserShowReply();
        assertTrue(u.fullRight);
        assertFalse(u.basicRight);
        assertNull(parse("<user_show_reply transaction_id=\"ID5\"><status_code>-1</status_code><status_message/></user_show_reply>").parseUserShowReply());
    }

    @Test
    public void extServicesReplyBuildsTheServiceForms() throws Exception {
        Emulator.start(); // services keep the app's strings
        AppState a = AppState.getInstance();
        // The parse replaces AppState.routePlans, as checked at the end, so the old value is kept
        // here and restored in finally.
        Scene[] old = a.routePlans;
        try {
            Object[] r = (Object[]) parse("<ext_services_reply transaction_id=\"ID4\" crc=\"c9\" nbr_services=\"1\">"
                    + "<s service_id=\"3\" background_colour=\"FF8000\"><t>Yellow pages</t><c2/><c3><d1/><g name=\"yp.png\"/></c3>"
                    + "<f id=\"1\" req=\"1\" type=\"string\"><l>Company</l></f>"
                    + "<f id=\"2\" req=\"0\" type=\"choice\"><l>Kind</l><o id=\"10\">Shop</o><o id=\"11\">Cafe</o></f><e/>" // a choice passes over the element after it
                    + "<f id=\"3\" req=\"0\" type=\"choice\"><l>Size</l><o id=\"12\">Big</o></f></s>"
                    + "</ext_services_reply>").parseExtServicesReply();
            assertEquals("c9", r[0]);
            Scene yp = ((Scene[]) r[1])[0];
            assertEquals(3, yp.id);
            assertEquals("Yellow pages", yp.name);
            assertEquals("yp.png", ((String[]) r[2])[0]);
            assertEquals(3, yp.layers.length);
            assertEquals("Company", yp.layers[0].label);
            ChoiceField kind = (ChoiceField) yp.layers[1];
            // The choice field's code is its field id, 2.
            assertEquals(2, kind.code);
            assertEquals("12", yp.layers[2].getText()); // the second choice lists its own options only
            assertTrue(a.routePlans == r[1]);
            assertNull(parse("<ext_services_reply transaction_id=\"ID4\" crc=\"c9\" nbr_services=\"1\"><ext_services_crc_ok/></ext_services_reply>")
                    .parseExtServicesReply());
        } finally {
            a.routePlans = old;
        }
    }

    /** A tunnel reply's base64 body is what the in-memory connection reads; what is written to it is kept. */
    @Test
    public void tunnelReplyFillsTheMemoryConnection() throws Exception {
        MemoryHttpConnection m = new MemoryHttpConnection("http://x/");
        parse("<tunnel_reply transaction_id=\"ID6\" status_line=\"HTTP/1.1 200 OK\"><body te=\"base64\">SGVsbG8=</body></tunnel_reply>")
                .parseTunnelReply(m);
        byte[] body = new byte[5];
        m.openDataInputStream().readFully(body);
        assertEquals("Hello", new String(body, "UTF-8"));
        // writeUTF writes a two-byte length followed by one byte for "q", which makes three output
        // bytes.
        m.openDataOutputStream().writeUTF("q");
        assertEquals(3, m.getOutputBytes().length);
    }

    /** A server list whose first group is the configuration group: the connection picks the first server group. */
    @Test
    public void serverListStartsOnItsFirstServerGroup() throws Exception {
        ServerConnection c = new ServerConnection();
        // The first entry lists only confUrl, so the request URL comes from the second entry's
        // server with "/xmlfile" appended.
        c.setServers("L1", new ServerEntry[] {new ServerEntry(2, 0, new String[] {ServerConnection.confUrl}),
                new ServerEntry(0, 2, new String[] {"http://s1"})});
        assertEquals("http://s1/xmlfile", c.requestUrl);
    }

    /** A GET answered without a length is read whole; one answered 404 fails and its connection is closed. */
    @Test
    public void serverGetsReadUnsizedRepliesAndCloseRefusedOnes() throws Exception {
        // Port 0 takes any free port, and the socket listens on loopback only, with a backlog of
        // 1.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        ExecutorService pool = Executors.newSingleThreadExecutor();
        try {
            ServerConnection c = new ServerConnection();
            c.serverUrl = "http://127.0.0.1:" + server.getLocalPort();
            // A chunked reply with no Content-Length, whose single 5-byte chunk is "hello".
            Future<Boolean> closed = pool.submit(() -> answer(server, "200 OK\r\nConnection: close\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n0\r\n\r\n"));
            assertEquals("hello", new String(c.fetchFromServer("a.dat"), "UTF-8"));
            // Waits until the first answer is complete, so the next accept gets the second
            // request.
            closed.get();
            // The 404 must make fetchFromServer throw IOException, and answer then returns true
            // only if the client closed its side.
            closed = pool.submit(() -> answer(server, "404 Not Found\r\nContent-Length: 3\r\n\r\nno\n"));
            try {
                c.fetchFromServer("b.dat");
                fail("404 read");
            } catch (IOException expected) {
            }
            assertTrue("connection left open", closed.get());
        } finally {
            // Closing the server socket also ends an accept that may still be waiting.
            pool.shutdownNow();
            server.close();
        }
    }

    /** Answers one request with the status line and rest given; true if the client then closes within 5 s. */
    private static boolean answer(ServerSocket server, String reply) throws IOException {
        Socket s = server.accept();
        try {
            // The 5 s timeout applies to each read below, including the final check for a close.
            s.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
            // Reads request lines until the blank line that ends the headers.
            while (in.readLine().length() != 0) {
            }
            s.getOutputStream().write(("HTTP/1.1 " + reply).getBytes("ISO-8859-1"));
            s.getOutputStream().flush();
            // -1 means the client closed the connection; a timeout lands in the catch and returns
            // false.
            return in.read() == -1;
        } catch (SocketTimeoutException e) {
            return false;
        } finally {
            s.close();
        }
    }
}
