/*
 * Checks the XML that RequestWriter produces for each request kind by parsing it back with the JDK
 * DOM parser and comparing attributes and child texts. Each test calls writer(tx) to get a fresh
 * writer over a new buffer, invokes one write method, then calls request(name, tx) to parse that
 * buffer. request also checks the isab-mc2 root and the transaction_id. The route and service test
 * changes AppState settings that other tests share, and restores them in a finally block.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The request writer's output for each request kind, read back with the DOM parser the server
 * stand-in uses and checked field by field.
 */
public class RequestWriterTest {

    /**
     * Replaced on every writer call; request parses whatever the latest writer left here, so
     * writer must run before request in each step.
     */
    private ByteArrayOutputStream out;

    /**
     * The writer takes the UTF-8 encoding name and the transaction number that request later
     * checks.
     */
    RequestWriter writer(int tx) throws Exception {
        out = new ByteArrayOutputStream();
        return new RequestWriter(out, "UTF-8", tx);
    }

    /** The request element of what was written (the one after any auth_token). */
    Element request(String name, int tx) throws Exception {
        // Parses the whole buffer, so the writer must have produced one complete document with a
        // single root.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(out.toByteArray())).getDocumentElement();
        assertEquals("isab-mc2", root.getTagName());
        // Takes the first element with that name anywhere in the tree, so a preceding auth_token
        // does not get in the way; if none exists, the getAttribute call on the null result
        // throws.
        Element r = (Element) root.getElementsByTagName(name).item(0);
        // The transaction number is written with an ID prefix, e.g. tx 7 gives transaction_id
        // "ID7".
        assertEquals("ID" + tx, r.getAttribute("transaction_id"));
        return r;
    }

    static String text(Element e, String child) {
        NodeList l = e.getElementsByTagName(child);
        // Returns null when the child is absent, so callers can tell an omitted element from one
        // written with empty text.
        return l.getLength() == 0 ? null : l.item(0).getTextContent();
    }

    @Test
    public void searchRequestCarriesKindWindowsAndRegion() throws Exception {
        StoredItem region = new StoredItem(0, "r5", "Sweden", null);
        PersonSearch person = new PersonSearch("Anna <&> \"B\"", "Lund", region);
        writer(7).writeSearch(person, 0, 19, 20, 39);
        Element r = request("search_request", 7);
        assertEquals("person", r.getAttribute("search_type"));
        // The second and third int arguments of writeSearch end up as area_end 19 and item_start
        // 20.
        assertEquals("19 20", r.getAttribute("area_end") + " " + r.getAttribute("item_start"));
        assertEquals("Anna <&> \"B\"", text(r, "name"));
        assertEquals("Lund", text(r, "location_name"));
        assertEquals("r5", text(r, "top_region_id"));
        // With no chosen area, the areaid element is left out entirely.
        assertEquals(null, text(r, "areaid"));

        CompanySearch street = new CompanySearch("Main St 5", "", region);
        street.chosenArea = new SearchArea(1, "a42", "Lund C", null);
        writer(8).writeSearch(street, 0, 0, 0, 19);
        r = request("search_request", 8);
        assertEquals("address", r.getAttribute("search_type"));
        assertEquals("a42", text(r, "areaid"));
        // An empty city is still written, as an empty location_name rather than an omitted one.
        assertEquals("", text(r, "location_name"));

        writer(9).writeSearch(new CategorySearch(new NamedKey("Airport", "k"), "Lund", region), 0, 19, 0, 19);
        r = request("search_request", 9);
        assertEquals("category", r.getAttribute("search_type"));
        assertEquals("Airport", text(r, "category"));
        assertEquals("Lund", text(r, "name"));
        // For a category search the city goes into name, and location_name is not written.
        assertEquals(null, text(r, "location_name"));
    }

    @Test
    public void emailRequestsSharePlaceOrRoute() throws Exception {
        writer(10).writePlaceEmail(111, -222, "Cafe", "a@b.c", "see you");
        Element r = request("email_request", 10);
        assertEquals("a@b.c", r.getAttribute("email_address"));
        assertFalse(r.hasAttribute("route_id"));
        // Coordinates are written as the plain integers given, keeping the sign of -222.
        assertEquals("Cafe 111 -222 see you", text(r, "name") + " " + text(r, "lat") + " " + text(r, "lon") + " " + text(r, "description"));

        RouteRecord route = new RouteRecord(new Cursor(1, 2, (short) 0, 0), new Cursor(3, 4, (short) 0, 0));
        route.name = "R9";
        writer(11).writeRouteEmail(route, "a@b.c", "route");
        r = request("email_request", 11);
        assertEquals("R9", r.getAttribute("route_id"));
        NodeList pos = r.getElementsByTagName("position_item");
        // The route's origin and destination each become one position_item, in that order, so item
        // 1 holds the destination (3, 4).
        assertEquals(2, pos.getLength());
        assertEquals("3", text((Element) pos.item(1), "lat"));
        assertEquals("4", text((Element) pos.item(1), "lon"));
    }

    @Test
    public void activationRequestsSendCodeOrServerBlob() throws Exception {
        writer(1).sendText("ABC123", "+4612345", null);
        Element r = request("activate_request", 1);
        assertEquals("ABC123", r.getAttribute("activation_code"));
        assertEquals("+4612345", r.getAttribute("password"));
        // With a null third argument, no geocoded attribute is written.
        assertFalse(r.hasAttribute("geocoded"));
        writer(2).writeActivation("crc1", "blob");
        Element bob = (Element) request("activate_request", 2).getElementsByTagName("server_auth_bob").item(0);
        assertEquals("crc1", bob.getAttribute("crc"));
        assertEquals("blob", bob.getTextContent());
        // A null crc and blob leave out the server_auth_bob element altogether.
        writer(3).writeActivation(null, null);
        assertEquals(0, request("activate_request", 3).getElementsByTagName("server_auth_bob").getLength());
    }

    @Test
    public void syncRequestsCarryTheirOwnFields() throws Exception {
        writer(4).writeExtServicesRequest("");
        assertTrue(request("ext_services_request", 4).hasAttribute("crc")); // written even when empty
        writer(3).writeTopRegionRequest("c1");
        assertEquals("c1", request("top_region_request", 3).getAttribute("top_region_crc"));

        UserRights change = new UserRights();
        change.username = "newname";
        writer(6).writeSwitchGroup(change);
        Element r = request("user_request", 6);
        assertEquals("newname", r.getAttribute("user_name"));
        // Only the username was set on the UserRights, and the password attribute is not written.
        assertFalse(r.hasAttribute("password"));

        writer(8).writeTrackAdd(new Cursor[] {new Cursor(10, 20, (short) 3, 1000L), new Cursor(11, 21, (short) 4, 2000L)});
        r = request("user_track_add_request", 8);
        assertEquals("2", r.getAttribute("numberitems"));
        Element second = (Element) r.getElementsByTagName("position_item").item(1);
        // Per track point, time and quality are attributes, while lat and lon are child elements.
        assertEquals("2000 4 11 21", second.getAttribute("time") + " " + second.getAttribute("quality") + " " + text(second, "lat") + " " + text(second, "lon"));

        writer(12).writePoiInfoRequest(new Landmark("Cafe", "poi:Main 5", null, 0, 0));
        // The itemid comes from the Landmark's second constructor argument.
        assertEquals("poi:Main 5", text(request("poi_info_request", 12), "itemid"));
    }

    @Test
    public void routeAndServiceSearchCarryTheSettingsAndFilledFields() throws Exception {
        Emulator.start(); // AppState settings; stored credentials
        AppState a = AppState.getInstance();
        // These AppState fields are shared by every test in the run, so their old values are kept
        // and put back in finally.
        int[] old = {a.vehicleIndex, a.costIndex, a.routeType, a.optimizeMode};
        try {
            a.vehicleIndex = 1; a.costIndex = 1; a.routeType = 0; a.optimizeMode = 1;
            writer(9).writeRouteRequest(new RouteRecord(new Cursor(1, 2, (short) 0, 0), new Cursor(3, 4, (short) 0, 0)));
            Element r = request("route_request", 9);
            // With these settings, vehicle index 1 is written as pedestrian and optimize mode 1 as
            // avoid_toll false, avoid_ferry true.
            assertEquals("pedestrian", r.getAttribute("routing_vehicle"));
            assertEquals("route_costA", r.getAttribute("route_cost")); // cost choice 1
            assertEquals("false true", r.getAttribute("avoid_toll") + " " + r.getAttribute("avoid_ferry"));
            assertEquals("4", text((Element) r.getElementsByTagName("position_item").item(1), "lon"));
            // auth_token sits outside the request element and carries the stored user name as uin
            // and the password as its text.
            Element auth = (Element) r.getOwnerDocument().getElementsByTagName("auth_token").item(0);
            assertEquals(RecordStoreManager.getInstance().userName, auth.getAttribute("uin"));
            assertEquals(RecordStoreManager.getInstance().password, auth.getTextContent());
        } finally {
            a.vehicleIndex = old[0]; a.costIndex = old[1]; a.routeType = old[2]; a.optimizeMode = old[3];
        }
        FormField what = new FormField(11, "What", (byte) 0);
        what.setText("Pizza");
        what.added = true;
        FormField where = new FormField(12, "Where", (byte) 0);
        // Only "what" has text and is marked added; "where" has neither.
        writer(10).writeServiceSearch(new ServiceSearch(new Scene(7, "Yellow pages", new FormField[] {what, where}, 0, 0, null)), 20, 39);
        Element r = request("search_request", 10);
        // service_id comes from the Scene's first argument, 7, and item_start from the first
        // window argument, 20.
        assertEquals("service 7 20", r.getAttribute("search_type") + " " + r.getAttribute("service_id") + " " + r.getAttribute("item_start"));
        NodeList fields = r.getElementsByTagName("field");
        assertEquals(1, fields.getLength()); // only filled fields
        assertEquals("11", ((Element) fields.item(0)).getAttribute("id"));
        assertEquals("Pizza", fields.item(0).getTextContent());
    }
}
