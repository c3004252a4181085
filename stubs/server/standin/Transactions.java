/*
 * Part of the server stand-in. Stands in for the map guide's XML transaction server
 * (POST <server>/xmlfile): reads the request the client's RequestWriter wrote
 * (/work/tools/request-format.md) and answers in the reply layouts the client's ReplyParser reads
 * (/work/shared/gaps/protocol.md section 2.4). Searches, details, routes, top regions and
 * ext-services come from the data file; favourites are kept per user while the stand-in runs;
 * e-mails go to the mail log; licence requests (activation, upgrade key, server-auth blob) are
 * always refused, and user rights are answered as unpaid.
 */
package server.standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Answers the XML transactions. */
final class Transactions {

    /**
     * Status sent for every licence request: the client counts it as error 0x80000|-209 and, with
     * no user name stored, shows its activation error text (ServerScreen "(8:-209A)").
     */
    static final int LICENCE_REFUSED = -209;

    /** A stored favourite of one user. */
    static final class Favorite {
        int id, lat, lon;
        String name, description;
    }

    private final Places data;
    private final String mailLog;
    private final Map<String, int[][]> routes = new HashMap<String, int[][]>();
    private final Map<String, Map<Integer, Favorite>> favorites = new HashMap<String, Map<Integer, Favorite>>();
    private int routeCount;
    private int favoriteCount = 100;

    Transactions(Places data, String mailLog) {
        this.data = data;
        this.mailLog = mailLog;
    }

    /** Geometry of a route answered earlier, in the MeshData layout; null if unknown. */
    synchronized byte[] routeMesh(String routeId) throws IOException {
        int[][] points = routeId == null ? null : routes.get(routeId);
        return points == null ? null : Resources.mesh(points);
    }

    /** One POST /xmlfile. Always an XML document with a root and a first child. */
    byte[] handle(MapServerStandIn.Request req) {
        Element request;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(req.body));
            request = null;
            for (Element e : children(doc.getDocumentElement(), null)) {
                if (request == null && e.getTagName().endsWith("_request")) {
                    request = e;
                }
            }
            if (request == null) {
                throw new IOException("no request element");
            }
        } catch (Exception e) {
            MapServerStandIn.log("unreadable request: " + e);
            return status(-1, "The stand-in could not read the request: " + e.getMessage());
        }
        try {
            synchronized (this) {
                return dispatch(request, uin((Element) request.getParentNode(), req));
            }
        } catch (RuntimeException e) {
            MapServerStandIn.log("request " + request.getTagName() + " failed: " + e);
            e.printStackTrace();
            return status(-1, "The stand-in failed on " + request.getTagName() + ": " + e);
        }
    }

    private byte[] dispatch(Element r, String uin) {
        String name = r.getTagName();
        String tx = r.getAttribute("transaction_id");
        MapServerStandIn.log("request " + name + " " + tx + " uin=" + uin);
        if (name.equals("search_request")) {
            return search(tx, query(r));
        }
        if (name.equals("route_request")) {
            List<Element> pos = children(r, "position_item");
            if (pos.size() < 2) {
                return statusReply("route_reply", tx, -303, "Origin and destination needed");
            }
            return route(tx, intText(pos.get(0), "lat"), intText(pos.get(0), "lon"),
                    intText(pos.get(1), "lat"), intText(pos.get(1), "lon"), r.getAttribute("routing_vehicle"));
        }
        if (name.equals("poi_info_request")) {
            return poiInfo(tx, childText(r, "itemid"));
        }
        if (name.equals("email_request")) {
            return email(tx, uin, r);
        }
        if (name.equals("activate_request")) {
            String what = r.hasAttribute("activation_code") ? "activation code " + r.getAttribute("activation_code")
                    : child(r, "server_auth_bob") != null ? "server auth blob" : "activation without code";
            return refuseLicence(tx, what);
        }
        if (name.equals("top_region_request")) {
            return topRegions(tx, r.getAttribute("top_region_crc"));
        }
        if (name.equals("ext_services_request")) {
            return extServices(tx, r.getAttribute("crc"));
        }
        if (name.equals("user_show_request")) {
            return userShow(tx, uin);
        }
        if (name.equals("user_favorites_request")) {
            List<Integer> held = new ArrayList<Integer>();
            for (Element e : children(child(r, "favorite_id_list"), "favorite_id")) {
                held.add(parseInt(e.getTextContent(), -1));
            }
            List<Integer> deleted = new ArrayList<Integer>();
            for (Element e : children(child(r, "delete_favorite_id_list"), "favorite_id")) {
                deleted.add(parseInt(e.getTextContent(), -1));
            }
            List<Favorite> added = new ArrayList<Favorite>();
            for (Element e : children(child(r, "add_favorite_list"), "favorite")) {
                Favorite f = new Favorite();
                f.name = e.getAttribute("name");
                f.description = e.getAttribute("description");
                f.lat = intText(e, "lat");
                f.lon = intText(e, "lon");
                added.add(f);
            }
            return favorites(tx, uin, added, deleted, held);
        }
        if (name.equals("user_request")) {
            MapServerStandIn.log("user data change for " + uin + ":"
                    + (r.hasAttribute("user_name") ? " user name " + r.getAttribute("user_name") : "")
                    + (r.hasAttribute("user_id") ? " login " + r.getAttribute("user_id") : ""));
            return statusReply("user_reply", tx, 0, "OK");
        }
        if (name.equals("user_track_add_request")) {
            MapServerStandIn.log("track of " + uin + ": " + children(r, "position_item").size() + " points");
            return statusReply("user_track_add_reply", tx, 0, "OK");
        }
        MapServerStandIn.log("unknown request " + name + ", answered OK");
        return status(0, "OK");
    }

    /** The search a search_request asks for (request-format.md). */
    private static Query query(Element r) {
        Query q = new Query();
        q.kind = r.getAttribute("search_type");
        q.areasWanted = r.hasAttribute("area_start");
        q.areaFirst = parseInt(r.getAttribute("area_start"), 0);
        q.areaLast = parseInt(r.getAttribute("area_end"), -1);
        q.itemsWanted = r.hasAttribute("item_start");
        q.itemFirst = parseInt(r.getAttribute("item_start"), 0);
        q.itemLast = parseInt(r.getAttribute("item_end"), -1);
        q.country = childText(r, "top_region_id");
        q.areaId = childText(r, "areaid");
        if (q.kind.equals("service")) {
            q.serviceId = parseInt(r.getAttribute("service_id"), -1);
            for (Element f : children(r, "field")) {
                q.fieldValues.put(parseInt(f.getAttribute("id"), -1), f.getTextContent().trim());
            }
        } else if (q.kind.equals("category")) {
            q.city = childText(r, "name");
            q.category = childText(r, "category");
        } else {
            q.name = childText(r, "name");
            String location = childText(r, "location_name");
            // The second search field holds a city, or a phone number.
            if (location.matches("[+0-9 ()/-]*[0-9][+0-9 ()/-]*") && Places.digits(location).length() >= 3) {
                q.phone = location;
            } else {
                q.city = location;
            }
        }
        return q;
    }

    //-- Replies

    /** A global status: {@code <isab-mc2><status_code>c</status_code><status_message>m</status_message>}. */
    static byte[] status(int code, String message) {
        return new Xml().open("isab-mc2").text("status_code", code).text("status_message", message).bytes();
    }

    /** A reply element holding only its status (e-mail, track upload, user change). */
    static byte[] statusReply(String reply, String tx, int code, String message) {
        return new Xml().open("isab-mc2").open(reply, "transaction_id", tx)
                .text("status_code", code).text("status_message", message).bytes();
    }

    /** Activation, upgrade key and server-auth blob go to the licence server: always refused. */
    static byte[] refuseLicence(String tx, String what) {
        MapServerStandIn.log("licence request refused: " + what);
        return new Xml().open("isab-mc2").open("activate_reply", "transaction_id", tx)
                .text("status_code", LICENCE_REFUSED)
                .text("status_message", "Licence server not available: " + what + " refused").bytes();
    }

    /** User rights as a billing stand-in answers: the user, no paid right. */
    static byte[] userShow(String tx, String uin) {
        return new Xml().open("isab-mc2").open("user_show_reply", "transaction_id", tx)
                .open("user").text("user_id", uin).bytes();
    }

    //-- Search

    /**
     * The client's POI category keys in the order of its texts 225..239 (ResourceLoader), so a
     * category sent as its text placeholder T225..T239 is understood too.
     */
    private static final String[] CATEGORY_KEYS = { "Airport", "City Centre", "Ferry terminal", "Hotel",
        "Museum", "Nightlife", "Open parking area", "Parking garage", "Petrol station", "Post office",
        "Train Station", "Rent a car", "Restaurant", "Shopping", "Tourist information" };

    /** What a search asks for. */
    static final class Query {
        String kind = "";            // person | address | category | service
        String name = "", phone = "", category = "", city = "", areaId = "", country = "";
        int serviceId = -1;
        Map<Integer, String> fieldValues = new LinkedHashMap<Integer, String>();
        boolean areasWanted = true, itemsWanted = true;
        int areaFirst = 0, areaLast = 19, itemFirst = 0, itemLast = 19;
    }

    /**
     * Matches from the data file. When the city text matches several cities and areas are asked
     * for, the reply is the page of those areas (the client then picks one and asks again with
     * its areaid); otherwise it is the page of matching places.
     */
    byte[] search(String tx, Query q) {
        Places.Country country = data.country(q.country);
        int countryId = country == null ? 0 : country.id;
        String city = q.city;
        String category = q.category;
        String name = q.name;
        String kind = q.kind;
        if (category.matches("T2[23][0-9]")) {
            int i = Integer.parseInt(category.substring(1)) - 225;
            category = i >= 0 && i < CATEGORY_KEYS.length ? CATEGORY_KEYS[i] : category;
        }
        if ("service".equals(kind)) {
            Places.Service service = null;
            for (Places.Service s : data.services) {
                if (s.id == q.serviceId) {
                    service = s;
                }
            }
            if (service == null) {
                return statusReply("search_reply", tx, -302, "Unknown service " + q.serviceId);
            }
            // Each filled field by its role: name, city or category (a choice value is an option id).
            for (Places.Field fd : service.fields) {
                String v = q.fieldValues.get(fd.id);
                if (v == null || v.length() == 0) {
                    continue;
                }
                if (fd.type.equals("choice")) {
                    int i = parseInt(v, -1);
                    v = i >= 1 && i <= data.categories.size() ? data.categories.get(i - 1) : v;
                }
                if (fd.role.equals("city")) {
                    city = v;
                } else if (fd.role.equals("category")) {
                    category = v;
                } else {
                    name = v;
                }
            }
            kind = service.kind.equals("person") ? "person" : "address";
        }

        // Areas: the city text may match several cities; an area id picks one.
        Places.Area area = q.areaId.length() != 0 ? data.areaById(q.areaId) : null;
        List<Places.Area> areas = area != null ? null : data.matchAreas(city, countryId);
        if (areas != null && areas.size() > 1 && q.areasWanted) {
            Xml x = new Xml().open("isab-mc2").open("search_reply", "transaction_id", tx);
            int first = Math.max(0, q.areaFirst);
            int last = Math.min(areas.size() - 1, q.areaLast);
            x.open("search_area_list", "numberitems", String.valueOf(Math.max(0, last - first + 1)),
                    "total_numberitems", String.valueOf(areas.size()));
            for (int i = first; i <= last; ++i) {
                Places.Area a = areas.get(i);
                // 1st text is shown, 2nd is the key the client sends back as areaid
                x.open("search_area", "search_area_type", "city").text("name", a.city).text("areaid", a.id)
                        .text("location_name", data.countries.get(a.country).name).close();
            }
            return x.bytes();
        }

        List<Places.Place> hits = new ArrayList<Places.Place>();
        boolean cityGiven = city.trim().length() != 0;
        for (Places.Place p : data.places) {
            if (countryId != 0 && p.country != countryId) {
                continue;
            }
            if (area != null) {
                if (!(p.city.equals(area.city) && p.country == area.country)) {
                    continue;
                }
            } else if (cityGiven && !inAreas(p, areas)) {
                continue;
            }
            if ("person".equals(kind) != p.kind.equals("person")) {
                continue;
            }
            if (category.length() != 0 && !Places.norm(p.category).equals(Places.norm(category))) {
                continue;
            }
            if (name.trim().length() != 0 && !Places.words(p.name + " " + p.street, name)) {
                continue;
            }
            if (Places.digits(q.phone).length() != 0 && !Places.digits(p.phone).endsWith(Places.digits(q.phone))) {
                continue;
            }
            hits.add(p);
        }
        Xml x = new Xml().open("isab-mc2").open("search_reply", "transaction_id", tx);
        if (q.itemsWanted || !q.areasWanted) {
            int first = Math.max(0, q.itemFirst);
            int last = Math.min(hits.size() - 1, q.itemsWanted ? q.itemLast : 19);
            x.open("search_item_list", "numberitems", String.valueOf(Math.max(0, last - first + 1)),
                    "total_numberitems", String.valueOf(hits.size()));
            for (int i = first; i <= last; ++i) {
                searchItem(x, hits.get(i));
            }
        }
        return x.bytes();
    }

    private static boolean inAreas(Places.Place p, List<Places.Area> areas) {
        for (Places.Area a : areas) {
            if (p.city.equals(a.city) && p.country == a.country) {
                return true;
            }
        }
        return false;
    }

    /**
     * itemid (1st text: the key the client sends back for details), name (2nd text: shown),
     * then location_name, lat, lon.
     */
    private static void searchItem(Xml x, Places.Place p) {
        x.open("search_item", "search_item_type", p.kind.equals("person") ? "person" : "pointofinterest")
                .text("itemid", p.id).text("name", p.name).text("location_name", p.locationName())
                .text("lat", p.lat).text("lon", p.lon).close();
    }

    /** Details of a place: name, category, then info fields (address, city, country, phone). */
    byte[] poiInfo(String tx, String itemId) {
        Places.Place p = data.byId(itemId);
        if (p == null) {
            return statusReply("poi_info_reply", tx, -302, "Unknown item " + itemId);
        }
        List<String[]> fields = new ArrayList<String[]>();
        fields.add(new String[] { "text", "Address", p.street });
        fields.add(new String[] { "text", "City", p.city + " (" + p.district + ")" });
        fields.add(new String[] { "text", "Country", p.countryName(data) });
        if (p.phone.length() != 0) {
            fields.add(new String[] { "phone_number", "Phone", p.phone });
        }
        fields.add(new String[] { "text", "Position", Geo.text(p.lat, p.lon) });
        Xml x = new Xml().open("isab-mc2").open("poi_info_reply", "transaction_id", tx)
                .open("poi", "numberfields", String.valueOf(fields.size()))
                .text("name", p.name).text("description", p.category.length() != 0 ? p.category : p.kind);
        for (String[] f : fields) {
            x.open("info_field", "info_type", f[0]).text("name", f[1]).text("description", f[2]).close();
        }
        return x.bytes();
    }

    //-- Route

    /** Speed in km/h for a routing vehicle. */
    static int speed(String vehicle) {
        String v = Places.norm(vehicle);
        if (v.contains("pedestrian") || v.contains("walk")) {
            return 5;
        }
        if (v.contains("bicycle") || v.contains("bike")) {
            return 15;
        }
        return 50;
    }

    /**
     * Straight segments from origin to destination: first along the meridian to the
     * destination's latitude, then along the parallel; one segment when they line up.
     */
    byte[] route(String tx, int lat1, int lon1, int lat2, int lon2, String vehicle) {
        String name1 = placeName(lat1, lon1);
        String name2 = placeName(lat2, lon2);
        if (vehicle == null || vehicle.length() == 0) {
            vehicle = "passengercar";
        }
        List<int[]> pts = new ArrayList<int[]>();
        pts.add(new int[] { lat1, lon1 });
        if (lat1 != lat2 && lon1 != lon2) {
            pts.add(new int[] { lat2, lon1 });
        }
        pts.add(new int[] { lat2, lon2 });
        int[][] points = pts.toArray(new int[pts.size()][]);
        String routeId = "R" + (++routeCount);
        routes.put(routeId, points);

        int kmh = speed(vehicle);
        double mps = kmh / 3.6;
        int n = points.length;
        long[] segLen = new long[n];
        long total = 0;
        for (int i = 1; i < n; ++i) {
            segLen[i] = Math.round(Geo.metres(points[i - 1][0], points[i - 1][1], points[i][0], points[i][1]));
            total += segLen[i];
        }
        long totalTime = Math.round(total / mps);

        Xml x = new Xml().open("isab-mc2").open("route_reply", "transaction_id", tx, "route_id", routeId);
        x.open("summary").text("total_distance_nbr", total).text("total_time", totalTime)
                .text("average_speed_nbr", kmh).text("routing_vehicle", vehicle);
        box(x, points, 0, n - 1);
        x.close();
        x.open("origin");
        endPoint(x, lat1, lon1, name1, "O" + routeCount);
        x.close().open("destination");
        endPoint(x, lat2, lon2, name2, "D" + routeCount);
        x.close();

        x.open("instructions");
        x.open("instruction").text("description", "Start").text("turn", "start")
                .text("roadname", name1);
        box(x, points, 0, Math.min(1, n - 1));
        position(x, points[0]).close();
        if (n == 3) {
            // Heading north or south, then east or west.
            boolean north = points[1][0] > points[0][0];
            boolean east = points[2][1] > points[1][1];
            String turn = north == east ? "right" : "left";
            x.open("instruction").text("description", "Turn " + turn).text("turn", turn)
                    .text("distance", segLen[1]).text("time", Math.round(segLen[1] / mps))
                    .text("roadname", "").text("crossing_type", "crossing_4ways").text("exitcount", 0);
            box(x, points, 0, 1);
            position(x, points[1]).close();
        }
        x.open("instruction").text("description", "Arrive").text("turn", "finally")
                .text("distance", segLen[n - 1]).text("time", Math.round(segLen[n - 1] / mps))
                .text("roadname", name2).text("crossing_type", "no_crossing").text("exitcount", 0);
        box(x, points, n - 2, n - 1);
        position(x, points[n - 1]).close();
        return x.bytes();
    }

    /** The data-file place within 200 m of the point, else the point's coordinates. */
    private String placeName(int lat, int lon) {
        Places.Place p = data.nearest(lat, lon);
        return p != null && Geo.metres(lat, lon, p.lat, p.lon) < 200 ? p.name : Geo.text(lat, lon);
    }

    private static void endPoint(Xml x, int lat, int lon, String name, String id) {
        x.open("search_item", "search_item_type", "misc").text("itemid", id).text("name", name)
                .text("lat", lat).text("lon", lon).close();
    }

    /** Bounding box of points[from..to], widened by a tenth on each side. */
    private static void box(Xml x, int[][] points, int from, int to) {
        long n = Long.MIN_VALUE, s = Long.MAX_VALUE, e = Long.MIN_VALUE, w = Long.MAX_VALUE;
        for (int i = Math.max(0, from); i <= to; ++i) {
            n = Math.max(n, points[i][0]);
            s = Math.min(s, points[i][0]);
            e = Math.max(e, points[i][1]);
            w = Math.min(w, points[i][1]);
        }
        long padLat = Math.max(20000, (n - s) / 10);
        long padLon = Math.max(20000, (e - w) / 10);
        x.empty("boundingbox", "north_lat", String.valueOf(clamp(n + padLat)), "south_lat", String.valueOf(clamp(s - padLat)),
                "east_lon", String.valueOf(clamp(e + padLon)), "west_lon", String.valueOf(clamp(w - padLon)));
    }

    private static int clamp(long v) {
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, v));
    }

    private static Xml position(Xml x, int[] p) {
        return x.open("position_item").text("lat", p[0]).text("lon", p[1]).close();
    }

    //-- Top regions and ext-services

    byte[] topRegions(String tx, String clientCrc) {
        StringBuilder all = new StringBuilder();
        Map<Integer, long[]> boxes = new LinkedHashMap<Integer, long[]>();
        for (Places.Country c : data.countries.values()) {
            boxes.put(c.id, new long[] { Long.MIN_VALUE, Long.MAX_VALUE, Long.MIN_VALUE, Long.MAX_VALUE });
        }
        for (Places.Place p : data.places) {
            long[] b = boxes.get(p.country);
            if (b != null) {
                b[0] = Math.max(b[0], p.lat);
                b[1] = Math.min(b[1], p.lat);
                b[2] = Math.max(b[2], p.lon);
                b[3] = Math.min(b[3], p.lon);
            }
        }
        for (Places.Country c : data.countries.values()) {
            all.append(c.id).append(c.name).append(java.util.Arrays.toString(boxes.get(c.id)));
        }
        String crc = Places.crc(all.toString());
        Xml x = new Xml().open("isab-mc2").open("top_region_reply", "transaction_id", tx, "top_region_crc", crc);
        if (crc.equals(clientCrc)) {
            x.empty("top_region_crc_ok");
            return x.bytes();
        }
        x.open("top_region_list", "numberitems", String.valueOf(data.countries.size()));
        for (Places.Country c : data.countries.values()) {
            long[] b = boxes.get(c.id);
            x.open("top_region").text("top_region_id", c.id).text("name_node", c.name);
            if (b[0] != Long.MIN_VALUE) {
                x.empty("boundingbox", "north_lat", String.valueOf(clamp(b[0] + 1000000)), "south_lat", String.valueOf(clamp(b[1] - 1000000)),
                        "east_lon", String.valueOf(clamp(b[2] + 1000000)), "west_lon", String.valueOf(clamp(b[3] - 1000000)));
            }
            x.close();
        }
        return x.bytes();
    }

    byte[] extServices(String tx, String clientCrc) {
        StringBuilder all = new StringBuilder();
        for (Places.Service s : data.services) {
            all.append(s.id).append(s.colour).append(s.icon).append(s.kind).append(s.title);
            for (Places.Field f : s.fields) {
                all.append(f.id).append(f.type).append(f.req).append(f.role).append(f.label);
            }
        }
        all.append(data.categories);
        String crc = Places.crc(all.toString());
        Xml x = new Xml().open("isab-mc2").open("ext_services_reply", "transaction_id", tx, "crc", crc,
                "nbr_services", String.valueOf(data.services.size()));
        if (crc.equals(clientCrc)) {
            x.empty("ext_services_crc_ok");
            return x.bytes();
        }
        for (Places.Service s : data.services) {
            // title, an unused element, then a group whose LAST child carries the icon name
            x.open("service", "service_id", String.valueOf(s.id), "background_colour", s.colour)
                    .text("name", s.title).empty("description")
                    .open("group").empty("description").empty("icon", "name", s.icon).close();
            for (Places.Field f : s.fields) {
                x.open("field", "id", String.valueOf(f.id), "req", f.req, "type", f.type).text("name", f.label);
                if (f.type.equals("choice")) {
                    for (int i = 0; i < data.categories.size(); ++i) {
                        x.text("option", data.categories.get(i), "id", String.valueOf(i + 1));
                    }
                    x.close();
                    // the client's choice parsing passes over the element after a choice field
                    x.empty("end_of_choice");
                } else {
                    x.close();
                }
            }
            x.close();
        }
        return x.bytes();
    }

    //-- Favourites

    /**
     * Applies the client's additions and deletions to the user's list and answers the whole
     * list the client should hold: add_favorite_list with the user's favourites it does not
     * have yet (or has under other values), delete_favorite_id_list with the ids it holds that
     * the server no longer has.
     */
    byte[] favorites(String tx, String uin, List<Favorite> added, List<Integer> deleted, List<Integer> clientIds) {
        Map<Integer, Favorite> list = favorites.get(uin);
        if (list == null) {
            favorites.put(uin, list = new LinkedHashMap<Integer, Favorite>());
        }
        for (Integer id : deleted) {
            list.remove(id);
        }
        List<Favorite> toAdd = new ArrayList<Favorite>();
        for (Favorite f : added) {
            f.id = ++favoriteCount;
            list.put(f.id, f);
            toAdd.add(f);
        }
        for (Favorite f : list.values()) {
            if (!clientIds.contains(f.id) && !toAdd.contains(f)) {
                toAdd.add(f);
            }
        }
        List<Integer> toDelete = new ArrayList<Integer>();
        for (Integer id : clientIds) {
            if (!list.containsKey(id)) {
                toDelete.add(id);
            }
        }
        MapServerStandIn.log("favourites of " + uin + ": " + list.size() + " kept, " + added.size()
                + " added, " + deleted.size() + " deleted by the client");
        Xml x = new Xml().open("isab-mc2").open("user_favorites_reply", "transaction_id", tx);
        // An empty list does not parse in the client: lists are left out when empty.
        if (!toAdd.isEmpty()) {
            x.open("add_favorite_list");
            for (Favorite f : toAdd) {
                x.open("favorite", "id", String.valueOf(f.id), "name", f.name, "description", f.description);
                position(x, new int[] { f.lat, f.lon });
                x.close();
            }
            x.close();
        }
        if (!toDelete.isEmpty()) {
            x.open("delete_favorite_id_list");
            for (Integer id : toDelete) {
                x.text("favorite_id", id);
            }
            x.close();
        }
        return x.bytes();
    }

    //-- E-mail

    /**
     * Shares a place (name + position) or a route (route_id + origin and destination): the
     * message goes to the mail log, and the reply says it was sent.
     */
    byte[] email(String tx, String uin, Element r) {
        String to = r.getAttribute("email_address");
        String routeId = r.getAttribute("route_id");
        List<Element> pos = children(r, "position_item");
        StringBuilder body = new StringBuilder();
        body.append(childText(r, "description")).append("\n\n");
        String subject;
        if (child(r, "name") != null || pos.size() == 1) {
            String name = childText(r, "name");
            subject = "Place: " + name;
            if (!pos.isEmpty()) {
                int lat = intText(pos.get(0), "lat");
                int lon = intText(pos.get(0), "lon");
                body.append(name).append("\n").append(Geo.text(lat, lon)).append("\n");
                body.append("wf://mapview?lat=").append(lat).append("&lon=").append(lon).append("\n");
            }
        } else {
            subject = "Route" + (routeId.length() != 0 ? " " + routeId : "");
            for (int i = 0; i < pos.size() && i < 2; ++i) {
                int lat = intText(pos.get(i), "lat");
                int lon = intText(pos.get(i), "lon");
                body.append(i == 0 ? "From: " : "To: ").append(placeName(lat, lon)).append(" (")
                        .append(Geo.text(lat, lon)).append(")\n");
            }
            int[][] points = routes.get(routeId);
            if (points != null) {
                long m = 0;
                for (int i = 1; i < points.length; ++i) {
                    m += Math.round(Geo.metres(points[i - 1][0], points[i - 1][1], points[i][0], points[i][1]));
                }
                body.append("Length: ").append(m).append(" m\n");
            }
        }
        try {
            File f = new File(mailLog);
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            Writer w = new OutputStreamWriter(new FileOutputStream(f, true), "UTF-8");
            try {
                w.write("--- " + new Date() + " from uin=" + uin + "\n");
                w.write("To: " + to + "\n");
                w.write("Subject: " + subject + "\n\n");
                w.write(body + "\n");
            } finally {
                w.close();
            }
        } catch (IOException e) {
            return statusReply("email_reply", tx, -1, "Mail log not writable: " + e.getMessage());
        }
        MapServerStandIn.log("e-mail to " + to + " written to " + mailLog);
        return statusReply("email_reply", tx, 0, "OK");
    }

    //-- Request helpers

    /** The uin of the request's auth_token, else the one in the User-Agent ("...; uin=NAME)"). */
    private static String uin(Element root, MapServerStandIn.Request req) {
        Element auth = child(root, "auth_token");
        String u = auth == null ? "" : auth.getAttribute("uin");
        if (u.length() == 0) {
            String ua = req.headers.get("user-agent");
            int i = ua == null ? -1 : ua.indexOf("uin=");
            if (i >= 0) {
                u = ua.substring(i + 4).replace(")", "").trim();
            }
        }
        return u;
    }

    /** Child elements of e with the given name (direct children only). */
    static List<Element> children(Element e, String name) {
        List<Element> l = new ArrayList<Element>();
        for (Node c = e == null ? null : e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element && (name == null || ((Element) c).getTagName().equals(name))) {
                l.add((Element) c);
            }
        }
        return l;
    }

    static Element child(Element e, String name) {
        List<Element> l = children(e, name);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Text of the first descendant named name, "" if none. */
    static String childText(Element e, String name) {
        org.w3c.dom.NodeList l = e.getElementsByTagName(name);
        return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
    }

    /** The int in the first descendant element named name, 0 if none. */
    static int intText(Element e, String name) {
        return parseInt(childText(e, name), 0);
    }

    static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }
}
