package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes one request to the server as an isab-mc2 XML document: the stored credentials, then one
 * request element carrying the transaction id. Element and attribute names are those of
 * ProtocolTables.
 */
public final class RequestWriter {
    private final Writer out;
    private final int transactionId;

    public RequestWriter(OutputStream stream, String encoding, int transactionId) throws IOException {
        this.out = new OutputStreamWriter(stream, encoding);
        this.transactionId = transactionId;
    }

    /**
     * A search for areas firstArea..lastArea and items firstItem..lastItem (inclusive).
     */
    public final void writeSearch(Search search, int firstArea, int lastArea, int firstItem, int lastItem) throws IOException {
        search.startReply(firstArea, firstItem);
        begin("search_request");
        if (search instanceof PersonSearch) {
            attribute("search_type", "person");
        } else if (search instanceof CompanySearch) {
            attribute("search_type", "address");
        } else if (search instanceof CategorySearch) {
            attribute("search_type", "category");
        }
        attribute("area_start", Integer.toString(firstArea));
        attribute("area_end", Integer.toString(lastArea));
        attribute("item_start", Integer.toString(firstItem));
        attribute("item_end", Integer.toString(lastItem));
        out.write('>');
        element("name", search.name);
        if (search instanceof PersonSearch) {
            element("location_name", ((PersonSearch) search).city);
        } else if (search instanceof CompanySearch) {
            element("location_name", ((CompanySearch) search).city);
        } else if (search instanceof CategorySearch) {
            element("category", ((CategorySearch) search).category.displayName);
        }
        if (search.region != null) {
            element("top_region_id", search.region.name);
        }
        if (search.chosenArea != null) {
            element("areaid", search.chosenArea.id);
        }
        end("search_request");
    }

    /**
     * An ext-service form search for items firstItem..lastItem: one field element per filled form
     * field (a choice field's text is the id of the chosen entry).
     */
    public final void writeServiceSearch(ServiceSearch search, int firstItem, int lastItem) throws IOException {
        search.startReply(0, firstItem);
        begin("search_request");
        attribute("search_type", "service");
        attribute("service_id", Integer.toString(search.service.id));
        attribute("item_start", Integer.toString(firstItem));
        attribute("item_end", Integer.toString(lastItem));
        out.write('>');
        FormField[] fields = search.service.layers;
        for (int i = 0; i < fields.length; i++) {
            FormField field = fields[i];
            if (field.added) {
                out.write("<field");
                attribute("id", Integer.toString(field.code));
                out.write('>');
                text(field.getText());
                out.write("</field>");
            }
        }
        end("search_request");
    }

    public final void writeRouteRequest(RouteRecord rec) throws IOException {
        AppState state = AppState.getInstance();
        begin("route_request");
        attribute("routing_vehicle", state.getVehicleType());
        attribute("route_cost", state.getCostType());
        attribute("avoid_toll", state.routeType != 0 ? "true" : "false");
        attribute("avoid_ferry", state.optimizeMode != 0 ? "true" : "false");
        out.write('>');
        position(rec.from.getHeight(), rec.from.getWidth());
        position(rec.to.getHeight(), rec.to.getWidth());
        end("route_request");
    }

    /**
     * E-mails a place or position to the address to.
     */
    public final void writePlaceEmail(int lat, int lon, String name, String to, String text) throws IOException {
        begin("email_request");
        attribute("email_address", to);
        out.write('>');
        element("name", name);
        position(lat, lon);
        element("description", text);
        end("email_request");
    }

    /**
     * E-mails a route to the address to.
     */
    public final void writeRouteEmail(RouteRecord rec, String to, String text) throws IOException {
        begin("email_request");
        attribute("email_address", to);
        attribute("route_id", rec.name);
        out.write('>');
        position(rec.from.getHeight(), rec.from.getWidth());
        position(rec.to.getHeight(), rec.to.getWidth());
        element("description", text);
        end("email_request");
    }

    /**
     * Manual activation with the code and the second field of the activation screen.
     */
    public final void sendText(String code, String text, String geocoded) throws IOException {
        begin("activate_request");
        attribute("activation_code", code);
        attribute("password", text);
        attribute("geocoded", geocoded);
        out.write('>');
        end("activate_request");
    }

    /**
     * Asks for the details of a place found by a search.
     */
    public final void writePoiInfoRequest(Landmark landmark) throws IOException {
        begin("poi_info_request");
        out.write('>');
        element("itemid", landmark.subtitle);
        end("poi_info_request");
    }

    /**
     * Asks for the ext services unless crc is current.
     */
    public final void writeExtServicesRequest(String crc) throws IOException {
        begin("ext_services_request");
        attribute("crc", crc);
        out.write('>');
        end("ext_services_request");
    }

    /**
     * Asks for the top regions unless crc is current.
     */
    public final void writeTopRegionRequest(String crc) throws IOException {
        begin("top_region_request");
        attribute("top_region_crc", crc);
        out.write('>');
        end("top_region_request");
    }

    /**
     * Sends the favourites sync: the server ids the phone holds, the server favourites deleted on
     * the phone and the favourites made on the phone. The list is stamped with this transaction.
     */
    public final void writeFavorites(EntryList list) throws IOException {
        ObjectList held = new ObjectList();
        ObjectList added = new ObjectList();
        ObjectList deleted = new ObjectList();
        list.dispatchEntries(transactionId, deleted, added, held);
        begin("user_favorites_request");
        out.write('>');
        idList("favorite_id_list", held);
        idList("delete_favorite_id_list", deleted);
        if (added.count != 0) {
            out.write("<add_favorite_list>");
            for (int i = 0; i < added.count; i++) {
                EntryRecord entry = (EntryRecord) added.get(i);
                out.write("<favorite");
                attribute("name", entry.name);
                attribute("description", entry.details);
                out.write('>');
                position(entry.x, entry.y);
                out.write("</favorite>");
            }
            out.write("</add_favorite_list>");
        }
        end("user_favorites_request");
    }

    public final void writeUserShowRequest() throws IOException {
        begin("user_show_request");
        out.write('>');
        end("user_show_request");
    }

    /**
     * Sends a new user name and/or new login data.
     */
    public final void writeSwitchGroup(UserRights changes) throws IOException {
        begin("user_request");
        attribute("user_name", changes.username);
        attribute("user_id", changes.userId);
        attribute("password", changes.password);
        out.write('>');
        end("user_request");
    }

    /**
     * Uploads recorded track points.
     */
    public final void writeTrackAdd(Cursor[] points) throws IOException {
        begin("user_track_add_request");
        attribute("numberitems", Integer.toString(points.length));
        out.write('>');
        for (int i = 0; i < points.length; i++) {
            out.write("<position_item");
            attribute("time", Long.toString(points[i].timestamp));
            attribute("quality", Integer.toString(points[i].flags));
            out.write('>');
            element("lat", Integer.toString(points[i].latitude));
            element("lon", Integer.toString(points[i].longitude));
            out.write("</position_item>");
        }
        end("user_track_add_request");
    }

    /**
     * Activation with the server auth blob last received (crc key, text value), if any.
     */
    public final void writeActivation(String key, String value) throws IOException {
        begin("activate_request");
        out.write('>');
        if (key != null && key.length() != 0) {
            out.write("<server_auth_bob");
            attribute("crc", key);
            out.write('>');
            text(value);
            out.write("</server_auth_bob>");
        }
        end("activate_request");
    }

    /**
     * Writes the declaration, the root, the credentials and the open request tag up to its
     * transaction_id attribute.
     */
    private void begin(String request) throws IOException {
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<isab-mc2>");
        RecordStoreManager store = RecordStoreManager.getInstance();
        if (store != null && store.userName.length() != 0) {
            out.write("<auth_token");
            attribute("uin", store.userName);
            out.write('>');
            text(store.password);
            out.write("</auth_token>");
        }
        out.write('<');
        out.write(request);
        attribute("transaction_id", "ID" + transactionId);
    }

    /**
     * Closes the request and the root and sends the document on.
     */
    private void end(String request) throws IOException {
        out.write("</");
        out.write(request);
        out.write("></isab-mc2>");
        out.flush();
    }

    private void position(int lat, int lon) throws IOException {
        out.write("<position_item>");
        element("lat", Integer.toString(lat));
        element("lon", Integer.toString(lon));
        out.write("</position_item>");
    }

    private void idList(String name, ObjectList ids) throws IOException {
        if (ids.count != 0) {
            out.write('<');
            out.write(name);
            out.write('>');
            for (int i = 0; i < ids.count; i++) {
                element("favorite_id", (String) ids.get(i));
            }
            out.write("</");
            out.write(name);
            out.write('>');
        }
    }

    /**
     * Writes an attribute; a null value writes nothing.
     */
    private void attribute(String name, String value) throws IOException {
        if (value != null) {
            out.write(' ');
            out.write(name);
            out.write("=\"");
            text(value);
            out.write('"');
        }
    }

    /**
     * Writes an element with text content; a null text writes nothing.
     */
    private void element(String name, String value) throws IOException {
        if (value != null) {
            out.write('<');
            out.write(name);
            out.write('>');
            text(value);
            out.write("</");
            out.write(name);
            out.write('>');
        }
    }

    private void text(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    out.write("&amp;");
                    break;
                case '<':
                    out.write("&lt;");
                    break;
                case '>':
                    out.write("&gt;");
                    break;
                case '"':
                    out.write("&quot;");
                    break;
                default:
                    out.write(c);
            }
        }
    }
}
