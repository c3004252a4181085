/*
 * Each public parse method first calls checkReply, which moves into the reply element and, if a
 * status_code comes first, drains the rest of the reply while still applying any auth token,
 * server list or server authentication it meets. Only when checkReply returns 0 does the method
 * read its own reply body. Reading is strictly positional: the helpers move the shared reader with
 * nextTag and next, each expects the reader on a given element and leaves it at a known place, so
 * the order of calls inside a method matters. Results go to the object passed in, to AppState
 * through session, or back as Object arrays, with resultState, statusCode and authToken left for
 * the caller.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

/**
 * Reads one server reply with an XmlPullParser and passes the parsed values to the object given to
 * each parse method. The outcome is left in public fields. resultState stays 0 on success, becomes
 * 1 when a status_code element is read, 2 when the receiving object refuses the data, and 3 when
 * the reply lacks the expected nested elements.
 */
public final class ReplyParser
{
    /**
     * Created once over the stream given to the constructor; every parse method advances this same
     * cursor, so a second parse call on one instance starts where the previous one stopped.
     */
    private XmlPullParser reader;
    /**
     * Receives the server list, session authentication and the external service list parsed here.
     */
    private AppState session;
    public int resultState;
    /**
     * Stays -1 until a status_code element is read, which lets parseActivateReply and
     * parseTunnelReply tell a too-short reply apart from one that carried a code.
     */
    public int statusCode;
    /**
     * Text of the sibling that follows status_code; parseTunnelReply puts it into the response
     * message.
     */
    private String statusMessage;
    /**
     * Set only inside checkReply, so it is filled only when the reply led with a status code.
     */
    public String authToken;
    /**
     * Starts true and is overwritten by any instruction that carries drive_on_right_side, so
     * instructions without the attribute inherit the last value seen.
     */
    public boolean driveOnRightSide;
    /**
     * Reused across tunnel replies on this instance: created at the size of the first base64 body
     * and reset for each later one.
     */
    private ByteArrayOutputStream bodyBuffer;
    
    public ReplyParser(final InputStream inputStream, final String encoding) throws IOException {
        this.session = AppState.getInstance();
        this.resultState = 0;
        this.statusCode = -1;
        this.driveOnRightSide = true;
        this.reader = new XmlPullParser(ProtocolTables.elementNames, ProtocolTables.attributeNames);
        this.reader.setInput(inputStream, encoding);
    }
    
    /**
     * Expects the summary elements, the origin item, the destination item and the instruction
     * list, in that order. Each step moves the reader a fixed distance, so reordering or dropping
     * a next() call shifts every later read.
     */
    public final void parseRouteReply(final RouteRecord route) throws InvalidDataException, IOException {
        if (this.checkReply("route_reply") != 0) {
            return;
        }
        // Both values are attributes of the reply element, so they must be read before requireNext
        // moves into its children.
        final int transactionId = this.readTransactionId();
        final String routeId = this.reader.getAttributeValue("route_id");
        this.requireNext();
        if (this.parseStatusCode()) {
            return;
        }
        String routingVehicle = null;
        String totalTime = null;
        String averageSpeed = null;
        Rect boundingBox = null;
        int totalDistance = 0;
        // Enters the summary block; its children may come in any order, unknown ones are ignored,
        // and values that never appear stay null or 0.
        this.requireNext();
        do {
            // Names are compared by reference with string literals, which relies on getName
            // returning the same interned instances; equal but separately built strings would not
            // match.
            if (this.reader.getName() == "average_speed_nbr") {
                averageSpeed = this.reader.getText();
            }
            else if (this.reader.getName() == "boundingbox") {
                boundingBox = this.parseBoundingBox();
            }
            else if (this.reader.getName() == "routing_vehicle") {
                routingVehicle = this.reader.getText();
            }
            else if (this.reader.getName() == "total_distance_nbr") {
                totalDistance = this.readInt();
            }
            else if (this.reader.getName() == "total_time") {
                totalTime = this.reader.getText();
            }
        } while (this.reader.next());
        SearchItem origin = null;
        SearchItem destination = null;
        // Steps from the summary block to the origin block; the later next() calls do the same for
        // the next blocks.
        this.reader.next();
        this.requireNext();
        origin = this.parseSearchItem();
        while (this.reader.next()) {}
        this.reader.next();
        this.requireNext();
        destination = this.parseSearchItem();
        while (this.reader.next()) {}
        this.reader.next();
        final Vector instructions = new Vector(30, 10);
        // An empty instruction list is accepted; the vector is then passed on empty.
        if (this.reader.nextTag()) {
            do {
                instructions.addElement(this.parseRouteInstruction());
            } while (this.reader.next());
        }
        // A false return from applyUpdate marks the reply as refused through resultState 2 instead
        // of throwing.
        if (!route.applyUpdate(transactionId, routeId, totalDistance, totalTime, averageSpeed, routingVehicle, origin, destination, boundingBox, instructions)) {
            this.resultState = 2;
        }
    }
    
    /**
     * Reads an optional search_area_list followed by an optional search_item_list. Each entry goes
     * to search with the total count, and the first refused entry stops parsing with
     * resultState 2.
     */
    public final void parseSearchReply(final Search search) throws InvalidDataException, IOException {
        if (this.checkReply("search_reply") != 0) {
            return;
        }
        final int transactionId = this.readTransactionId();
        // A reply with no children ends here with resultState still 0 and no callback made.
        if (!this.reader.nextTag()) {
            return;
        }
        if (this.parseStatusCode()) {
            return;
        }
        if (this.reader.getName() == "search_area_list") {
            // The value is discarded, but a missing numberitems attribute still throws
            // InvalidDataException.
            this.readNamedInt("numberitems");
            final int totalAreas;
            // A total of zero calls the empty-list callback instead of reading entries; a nonzero
            // total whose list has no children adds nothing and calls no callback.
            if ((totalAreas = this.readNamedInt("total_numberitems")) == 0) {
                if (!search.onNoSearchAreas(transactionId)) {
                    this.resultState = 2;
                    return;
                }
            }
            else if (this.reader.nextTag()) {
                do {
                    if (!search.addSearchArea(transactionId, totalAreas, this.parseSearchArea())) {
                        this.resultState = 2;
                        return;
                    }
                } while (this.reader.next());
            }
            // Moves from the area list to the next sibling; if there is none, the item list is
            // absent and parsing ends.
            if (!this.reader.next()) {
                return;
            }
        }
        if (this.reader.getName() == "search_item_list") {
            this.readNamedInt("numberitems");
            final int totalItems;
            if ((totalItems = this.readNamedInt("total_numberitems")) == 0) {
                if (!search.onNoSearchItems(transactionId)) {
                    this.resultState = 2;
                    return;
                }
            }
            else if (this.reader.nextTag()) {
                do {
                    if (!search.addSearchItem(transactionId, totalItems, this.parseSearchItem())) {
                        this.resultState = 2;
                        return;
                    }
                } while (this.reader.next());
            }
            this.reader.next();
        }
    }
    
    /**
     * Unlike the optional children elsewhere, an email reply with no child throws through
     * requireNext; the only outcome is statusCode and resultState.
     */
    public final void parseEmailReply() throws InvalidDataException, IOException {
        if (this.checkReply("email_reply") != 0) {
            return;
        }
        this.requireNext();
        this.parseStatusCode();
    }
    
    public final void parseActivateReply() throws InvalidDataException, IOException, RecordStoreException {
        if (this.checkReply("activate_reply") != 0) {
            // Every failed check lands in this branch, including a reply too short to parse, where
            // statusCode is still -1. Codes -210 and -211 clear the stored user name; any other
            // nonzero code, including that -1, stores the uin attribute at the reader's current
            // position, or an empty name when it is absent; a status code of 0 changes nothing.
            if (this.statusCode == -210 || this.statusCode == -211) {
                RecordStoreManager.getInstance().setUserName("");
                return;
            }
            if (this.statusCode != 0) {
                final String uin;
                if ((uin = this.reader.getAttributeValue("uin")) != null) {
                    RecordStoreManager.getInstance().setUserName(uin);
                    return;
                }
                RecordStoreManager.getInstance().setUserName("");
                return;
            }
        }
        else {
            final int transactionId = this.readTransactionId();
            final String uin = this.reader.getAttributeValue("uin");
            if (!this.reader.nextTag()) {
                return;
            }
            if (this.parseStatusCode()) {
                return;
            }
            String token = null;
            do {
                if (this.reader.getName() == "auth_token") {
                    token = this.reader.getText();
                }
            } while (this.reader.next());
            // A missing or one-character token throws instead of storing credentials.
            if (token != null && token.length() >= 2) {
                RecordStoreManager.getInstance().updateUserCredentials(transactionId, uin, token);
                return;
            }
            throw new InvalidDataException();
        }
    }
    
    /**
     * Applies add and delete lists to favoriteList under this transaction. If clearPending refuses,
     * the reply is marked refused before any entry is read.
     */
    public final void parseFavoritesReply(final EntryList favoriteList) throws InvalidDataException, IOException {
        if (this.checkReply("user_favorites_reply") != 0) {
            return;
        }
        final int transactionId = this.readTransactionId();
        if (!favoriteList.clearPending(transactionId)) {
            this.resultState = 2;
            return;
        }
        if (!this.reader.nextTag()) {
            return;
        }
        // Add and delete lists are handled in whatever order they appear, and either may be
        // missing.
        do {
            if (this.reader.getName() == "add_favorite_list") {
                this.requireNext();
                do {
                    this.parseFavoriteEntry(transactionId, favoriteList);
                } while (this.reader.next());
            }
            else {
                // continue in a do-while jumps to the loop condition, so unknown elements are
                // still skipped by next().
                if (this.reader.getName() != "delete_favorite_id_list") {
                    continue;
                }
                this.requireNext();
                do {
                    // Delete ids are element text, while added entries carry their id as an
                    // attribute.
                    favoriteList.removeEntryById(transactionId, ProtocolTables.readCode(this.reader.readText()));
                } while (this.reader.next());
            }
        } while (this.reader.next());
    }
    
    public final void parsePoiInfoReply(final Landmark landmark) throws InvalidDataException, IOException {
        if (this.checkReply("poi_info_reply") != 0) {
            return;
        }
        if (!this.reader.nextTag()) {
            return;
        }
        if (this.parseStatusCode()) {
            return;
        }
        // numberfields sizes the field table; the two fixed texts are the first two children and
        // are read before any info_field.
        final int fieldCount = this.readNamedInt("numberfields");
        this.requireNext();
        final String first = this.reader.getText();
        this.reader.next();
        final String second = this.reader.getText();
        // Zero or a negative count skips the info fields entirely, even if the reply contains
        // some.
        if (fieldCount <= 0) {
            landmark.setDetails(first, second, null);
            return;
        }
        final String[][] fields = new String[fieldCount][2];
        int n = 0;
        while (this.reader.next()) {
            if (this.reader.getName() == "info_field") {
                // More info_field elements than numberfields announced is treated as malformed
                // data.
                if (n >= fields.length) {
                    throw new InvalidDataException();
                }
                final int infoType = ProtocolTables.encodeValue(4, this.reader.findAttributeNode("info_type"));
                this.requireNext();
                fields[n][0] = this.reader.getText();
                this.reader.next();
                fields[n][1] = this.reader.getText();
                // If two phone fields arrive, the later one decides phoneUrl; both rows still show
                // their digits.
                switch (infoType) {
                    case 0:
                    case 1: {
                        // phone fields: keep the "tel:" URI, show only the number
                        landmark.phoneUrl = toTelNumber(fields[n][1]);
                        fields[n][1] = landmark.phoneUrl.substring("tel:".length());
                        break;
                    }
                    case 2: {
                        landmark.imageRow = n;
                        break;
                    }
                }
                ++n;
                // Moves past the field's second child so that the loop's next() reaches the
                // next field.
                this.reader.next();
            }
        }
        // Rows that were never filled stay {null, null} when fewer fields arrive than were
        // announced.
        landmark.setDetails(first, second, fields);
    }
    
    public final Object parseTopRegionReply() throws InvalidDataException, IOException {
        if (this.checkReply("top_region_reply") != 0) {
            return null;
        }
        // A top_region_crc_ok child returns null, the same value as a failed check; only
        // resultState tells the two apart, staying 0 in this case.
        final String crc = this.reader.getAttributeValue("top_region_crc");
        this.requireNext();
        if (this.reader.getName() == "top_region_crc_ok") {
            return null;
        }
        final int regionCount = this.readNamedInt("numberitems");
        // result[0] will hold the regions and result[1] the crc attribute; with no region children
        // the array is returned with result[0] still null.
        final Object[] result = { null, null };
        result[1] = crc;
        if (!this.reader.nextTag()) {
            return result;
        }
        // The sign check comes after the child check, so a negative count with no region children
        // is returned without error.
        if (regionCount < 0) {
            throw new InvalidDataException();
        }
        final StoredItem[] regions = new StoredItem[regionCount];
        int n = 0;
        do {
            // Enters each region's children, which may come in any order; unknown names reach the
            // loop condition through continue and are skipped by next().
            this.requireNext();
            String regionId = null;
            String regionName = null;
            Rect boundingBox = null;
            do {
                if (this.reader.getName() == "top_region_id") {
                    regionId = this.reader.getText();
                }
                else if (this.reader.getName() == "boundingbox") {
                    boundingBox = this.parseBoundingBox();
                }
                else {
                    if (this.reader.getName() != "name_node") {
                        continue;
                    }
                    regionName = this.reader.getText();
                }
            } while (this.reader.next());
            // More regions than numberitems throws; fewer leave null slots at the end of the
            // array.
            if (n >= regions.length) {
                throw new InvalidDataException();
            }
            regions[n++] = new StoredItem(0, regionId, regionName, boundingBox);
        } while (this.reader.next());
        result[0] = regions;
        return result;
    }
    
    public final void parseTrackAddReply() throws InvalidDataException, IOException {
        if (this.checkReply("user_track_add_reply") != 0) {
            return;
        }
        // The value is unused, but a missing transaction_id still throws InvalidDataException.
        this.readTransactionId();
        this.requireNext();
        this.parseStatusCode();
    }
    
    /**
     * Every path returns null; the caller learns the outcome only from statusCode and resultState.
     */
    public final Object parseUserReply() throws InvalidDataException, IOException {
        if (this.checkReply("user_reply") != 0) {
            return null;
        }
        this.readTransactionId();
        this.requireNext();
        this.parseStatusCode();
        return null;
    }
    
    public final UserRights parseUserShowReply() throws InvalidDataException, IOException {
        if (this.checkReply("user_show_reply") != 0) {
            return null;
        }
        this.readTransactionId();
        this.requireNext();
        if (this.parseStatusCode()) {
            return null;
        }
        // An empty rights list still yields a UserRights object with its defaults rather than
        // null.
        final UserRights userRights = new UserRights();
        if (this.reader.nextTag()) {
            do {
                final String name = this.reader.getName();
                // This test is not chained to the ones below, so a user_id element also reaches
                // the pin check, fails it and is then skipped by the continue in the right branch.
                if (name == "user_id") {
                    userRights.userId = this.reader.getText();
                }
                if (name == "pin") {
                    userRights.addPin(ProtocolTables.readCode(this.reader.findAttributeNode("id")), this.reader.getAttributeValue("PIN"));
                }
                else {
                    if (name != "right") {
                        continue;
                    }
                    // Types 1 and 2 also call grantExtras and set basicRight; any value outside 0
                    // to 6 changes nothing.
                    switch (ProtocolTables.encodeValue(6, this.reader.findAttributeNode("type"))) {
                        case 0: {
                            userRights.basicRight = true;
                            break;
                        }
                        case 1:
                        case 2: {
                            userRights.grantExtras();
                            userRights.basicRight = true;
                            break;
                        }
                        case 3:
                        case 4: {
                            userRights.middleRight = true;
                            break;
                        }
                        case 5:
                        case 6: {
                            userRights.fullRight = true;
                            break;
                        }
                    }
                }
            } while (this.reader.next());
        }
        return userRights;
    }
    
    // Builds a "tel:" URI keeping only '+' and digits.
    private static String toTelNumber(final String s) {
        // The buffer is sized for the case where every character is kept. Example: "+12 (34) 56"
        // has length 11, so the array holds 15 chars, and the result is "tel:+123456".
        final int length = s.length();
        final char[] array = new char[length + 4];
        "tel:".getChars(0, 4, array, 0);
        int n = 4;
        for (int i = 0; i != length; ++i) {
            final char ch;
            if ((ch = s.charAt(i)) == '+' || (ch >= '0' && ch <= '9')) {
                array[n++] = ch;
            }
        }
        return new String(array, 0, n);
    }
    
    // Returns 0 when the reply body should be parsed, -1 on missing data or a status code.
    private int checkReply(final String s) throws InvalidDataException, IOException {
        System.gc();
        // The reader must advance two levels to reach the first child of the reply element; a
        // stream that ends sooner gives resultState 3 and leaves statusCode at -1.
        if (!this.reader.nextTag() || !this.reader.nextTag()) {
            this.resultState = 3;
            return -1;
        }
        if (this.parseStatusCode()) {
            // After a status code the rest of the reply is drained here, so callers must not read
            // further; server data met on the way is still applied.
            while (this.reader.next()) {
                if (this.reader.getName() == "auth_token") {
                    this.authToken = this.reader.getText();
                }
                else if (this.reader.getName() == "server_list") {
                    this.parseServerList();
                }
                else {
                    if (this.reader.getName() != "server_auth_bob") {
                        continue;
                    }
                    this.parseServerAuth();
                }
            }
            return -1;
        }
        return 0;
    }
    
    private void parseServerList() throws InvalidDataException, IOException {
        final int groupCount = ProtocolTables.readCode(this.reader.findAttributeNode("numberitems"));
        final String crc = this.reader.getAttributeValue("crc");
        // A negative count would make the array allocation fail, so it is reported as invalid data
        // first.
        if (groupCount < 0) {
            throw new InvalidDataException();
        }
        final ServerEntry[] groups = new ServerEntry[groupCount];
        this.requireNext();
        int n = 0;
        // More groups than numberitems throws; fewer leave null entries, which are still passed to
        // setServers.
        do {
            if (n >= groups.length) {
                throw new InvalidDataException();
            }
            groups[n++] = this.parseSwitchGroup();
        } while (this.reader.next());
        // The crc and groups reach the session together only after the whole list has been read,
        // so a throw partway through leaves the session's server list untouched.
        this.session.host.setServers(crc, groups);
    }
    
    private ServerEntry parseSwitchGroup() throws InvalidDataException, IOException {
        final int type = ProtocolTables.encodeValue(8, this.reader.findAttributeNode("type"));
        final int threshold = ProtocolTables.readCode(this.reader.findAttributeNode("switch_group_threshold"));
        final int serverCount = ProtocolTables.readCode(this.reader.findAttributeNode("numberitems"));
        if (serverCount < 0) {
            throw new InvalidDataException();
        }
        final String[] servers = new String[serverCount];
        this.requireNext();
        int n = 0;
        // Same bounds rule as the server list: extra servers throw and missing ones stay null.
        do {
            if (n >= servers.length) {
                throw new InvalidDataException();
            }
            servers[n++] = this.reader.getText();
        } while (this.reader.next());
        return new ServerEntry(type, threshold, servers);
    }
    
    private void parseServerAuth() throws IOException {
        // The crc attribute and the element text go to the session together in one call.
        final String crc = this.reader.getAttributeValue("crc");
        final String text = this.reader.getText();
        this.session.host.setSession(crc, text);
    }
    
    private boolean parseStatusCode() throws InvalidDataException, IOException {
        // On a match the code is read, then the reader moves to the following sibling for the
        // message and stays there. resultState becomes 1 even when the code read is 0, and true
        // tells callers to stop.
        if (this.reader.getName() == "status_code") {
            this.statusCode = this.readInt();
            this.reader.next();
            this.statusMessage = this.reader.getText();
            this.resultState = 1;
            return true;
        }
        return false;
    }
    
    private Rect parseBoundingBox() throws InvalidDataException, IOException {
        // All four values are attributes of the current element, so argument order does not move
        // the reader; any missing attribute throws.
        return new Rect(this.readNamedInt("north_lat"), this.readNamedInt("south_lat"), this.readNamedInt("east_lon"), this.readNamedInt("west_lon"));
    }
    
    /**
     * Reads the entry's attributes, then the first two integers two levels down. The drain and the
     * final next() leave the reader on the next entry.
     */
    private void parseFavoriteEntry(final int transactionId, final EntryList list) throws InvalidDataException, IOException {
        final int id = this.readNamedInt("id");
        final String name = this.reader.getAttributeValue("name");
        final String description = this.reader.getAttributeValue("description");
        this.requireNext();
        this.requireNext();
        final int first = this.readInt();
        this.reader.next();
        final int second = this.readInt();
        while (this.reader.next()) {}
        this.reader.next();
        list.addEntry(id, name, description, first, second, null);
    }
    
    private RouteInstruction parseRouteInstruction() throws InvalidDataException, IOException {
        String description = null;
        // Without a turn child the turn stays 28, and crossingType and exitCount stay -1, so
        // absent values are distinguishable from 0.
        int turn = 28;
        int distance = 0;
        int time = 0;
        String roadName = null;
        int crossingType = -1;
        int exitCount = -1;
        Rect boundingBox = null;
        int positionFirst = 0;
        int positionSecond = 0;
        final CharSource rightSide;
        // Read while the reader is still on the instruction element, before nextTag moves into its
        // children.
        if ((rightSide = this.reader.findAttributeNode("drive_on_right_side")) != null) {
            this.driveOnRightSide = rightSide.booleanValue();
        }
        this.reader.nextTag();
        do {
            final String name;
            if ((name = this.reader.getName()) == "description") {
                description = this.reader.getText();
            }
            else if (name == "turn") {
                turn = ProtocolTables.encodeValue(0, this.reader.readText());
            }
            else if (name == "distance") {
                distance = this.readInt();
            }
            else if (name == "time") {
                time = this.readInt();
            }
            else if (name == "roadname") {
                roadName = this.reader.getText();
            }
            else if (name == "crossing_type") {
                crossingType = ProtocolTables.encodeValue(2, this.reader.readText());
            }
            else if (name == "exitcount") {
                exitCount = this.readInt();
            }
            else if (name == "boundingbox") {
                boundingBox = this.parseBoundingBox();
            }
            else {
                if (name != "position_item") {
                    continue;
                }
                // Reads the first two child numbers, then drains the remaining children so that
                // the outer next() continues after the position item.
                this.requireNext();
                positionFirst = this.readInt();
                this.reader.next();
                positionSecond = this.readInt();
                while (this.reader.next()) {}
            }
        } while (this.reader.next());
        // Turn 29 builds the short form, which takes no distance, time, crossing, exit or position
        // values even if the reply carried them.
        if (turn == 29) {
            return new RouteInstruction(turn, description, roadName, this.driveOnRightSide, boundingBox);
        }
        return new RouteInstruction(turn, description, distance, time, roadName, crossingType, exitCount, this.driveOnRightSide, boundingBox, positionFirst, positionSecond);
    }
    
    /**
     * The first two child texts reach SearchArea in reverse order. location_name counts only as
     * the third child, and anything after it is skipped.
     */
    private SearchArea parseSearchArea() throws InvalidDataException, IOException {
        final int areaType = ProtocolTables.encodeValue(1, this.reader.findAttributeNode("search_area_type"));
        this.requireNext();
        final String first = this.reader.getText();
        this.reader.next();
        final String second = this.reader.getText();
        String locationName = null;
        // The third child is optional; without it locationName stays null.
        if (this.reader.next()) {
            if (this.reader.getName() == "location_name") {
                locationName = this.reader.getText();
            }
            while (this.reader.next()) {}
        }
        return new SearchArea(areaType, second, first, locationName);
    }
    
    private SearchItem parseSearchItem() throws InvalidDataException, IOException {
        String first = null;
        String second = null;
        String locationName = null;
        int lat = 0;
        int lon = 0;
        // The type attribute is read before requireNext moves into the item's children.
        final int itemType = ProtocolTables.encodeValue(3, this.reader.findAttributeNode("search_item_type"));
        this.requireNext();
        first = this.reader.getText();
        this.reader.next();
        second = this.reader.getText();
        // The children after the first two may come in any order; unknown ones are skipped, and
        // lat and lon default to 0 when absent.
        while (this.reader.next()) {
            if (this.reader.getName() == "location_name") {
                locationName = this.reader.getText();
            }
            else if (this.reader.getName() == "lat") {
                lat = this.readInt();
            }
            else {
                if (this.reader.getName() != "lon") {
                    continue;
                }
                lon = this.readInt();
            }
        }
        SearchItem item = null;
        // As in parseSearchArea, the constructors receive the second text before the first. Types
        // 3 and 4 both build a NamedEntry, passing 0 or 1 as its first argument; any other type
        // returns null, which callers pass on unchanged.
        switch (itemType) {
            case 0: {
                item = new LabelledEntry(second, first, locationName, lat, lon);
                break;
            }
            case 1: {
                item = new Landmark(second, first, locationName, lat, lon);
                break;
            }
            case 2: {
                item = new StreetItem(second, first, locationName, lat, lon);
                break;
            }
            case 3: {
                item = new NamedEntry(0, second, first, locationName, lat, lon);
                break;
            }
            case 4: {
                item = new NamedEntry(1, second, first, locationName, lat, lon);
                break;
            }
        }
        return item;
    }
    
    // "inf" is read as -1.
    private int readInt() throws InvalidDataException, IOException {
        final CharSource value;
        // A missing text node is malformed data, not zero.
        if ((value = this.reader.readText()) == null) {
            throw new InvalidDataException();
        }
        if (value.matches("inf")) {
            return -1;
        }
        return ProtocolTables.readCode(value);
    }
    
    private int readNamedInt(final String name) throws InvalidDataException, IOException {
        final CharSource value;
        if ((value = this.reader.findAttributeNode(name)) == null) {
            throw new InvalidDataException();
        }
        return ProtocolTables.readCode(value);
    }
    
    private int readTransactionId() throws InvalidDataException, IOException {
        final CharSource value;
        if ((value = this.reader.findAttributeNode("transaction_id")) == null) {
            throw new InvalidDataException();
        }
        // The first two characters of the attribute are skipped before the number is read.
        return ProtocolTables.readCode(value.skip(2));
    }
    
    /**
     * For children the reply must have: fails with InvalidDataException instead of returning false.
     */
    private void requireNext() throws InvalidDataException, IOException {
        if (!this.reader.nextTag()) {
            throw new InvalidDataException();
        }
    }
    
    public final Object parseExtServicesReply() throws InvalidDataException, IOException {
        if (this.checkReply("ext_services_reply") != 0) {
            return null;
        }
        // crc, transaction_id and nbr_services are attributes of the reply element. nbr_services
        // defaults to 0 when absent and sizes both the service array and the group-name array.
        final String crc = this.reader.getAttributeValue("crc");
        this.readTransactionId();
        final CharSource serviceCountValue = this.reader.findAttributeNode("nbr_services");
        int serviceCount = 0;
        if (serviceCountValue != null) {
            serviceCount = ProtocolTables.readCode(serviceCountValue);
        }
        if (serviceCount < 0) {
            throw new InvalidDataException();
        }
        this.requireNext();
        if (this.parseStatusCode()) {
            return null;
        }
        // A status code or an ext_services_crc_ok first child returns null without changing
        // session.routePlans.
        if (this.reader.getName() == "ext_services_crc_ok") {
            return null;
        }
        // These vectors are reused for every service: fields is cleared for each service and the
        // option vectors for each choice field.
        final Vector optionLabels = new Vector();
        final Vector optionIds = new Vector();
        final Vector fields = new Vector();
        final Scene[] services = new Scene[serviceCount];
        int serviceIndex = 0;
        int groupCount = 0;
        final String[] groupNames = new String[serviceCount];
        do {
            // Parsed as hexadecimal, so "ff8000" gives 16744448.
            final int backgroundColour = Integer.parseInt(this.reader.getAttributeValue("background_colour"), 16);
            final CharSource serviceIdValue;
            // A service without service_id abandons the whole reply with null, discarding services
            // already parsed, and session.routePlans is not updated.
            if ((serviceIdValue = this.reader.findAttributeNode("service_id")) == null) {
                return null;
            }
            final int serviceId = ProtocolTables.readCode(serviceIdValue);
            this.requireNext();
            final String title = this.reader.getText();
            fields.setSize(0);
            // The fixed run of moves between the title and the group element relies on the reply
            // having exactly this layout; the group name is read from whichever element the reader
            // lands on.
            this.reader.next();
            this.reader.next();
            this.requireNext();
            this.reader.next();
            final CharSource groupName;
            int groupIndex;
            // Group names are deduplicated: a name already seen reuses its index, and a new one
            // takes the next free slot. Services in groups A, B, A get indexes 0, 1, 0 and
            // groupCount ends at 2.
            if ((groupIndex = (groupName = this.reader.findAttributeNode("name")).indexIn(groupNames)) == -1) {
                // Slots are bounded by the service count, since each service adds at most one new
                // group.
                if (groupCount >= groupNames.length) {
                    throw new InvalidDataException();
                }
                groupNames[groupCount] = groupName.toString();
                groupIndex = groupCount++;
            }
            this.reader.next();
            // Each remaining sibling is one field; id defaults to 0, and the first character of
            // req is kept as the required flag.
            while (this.reader.next()) {
                int fieldId = 0;
                final CharSource fieldIdValue;
                if ((fieldIdValue = this.reader.findAttributeNode("id")) != null) {
                    fieldId = ProtocolTables.readCode(fieldIdValue);
                }
                final byte required = (byte)this.reader.findAttributeNode("req").firstChar();
                final int fieldType = ProtocolTables.encodeValue(5, this.reader.findAttributeNode("type"));
                this.requireNext();
                final String label = this.reader.getText();
                FormField field = null;
                // Types 0 and 1 become FormField kinds 0 and 2, type 2 reads a choice list, and
                // type 3 abandons the whole reply with null; any other type adds a null field.
                switch (fieldType) {
                    case 0: {
                        field = new FormField(fieldId, label, required, 0);
                        break;
                    }
                    case 1: {
                        field = new FormField(fieldId, label, required, 2);
                        break;
                    }
                    case 2: {
                        optionLabels.setSize(0);
                        optionIds.setSize(0);
                        this.reader.next();
                        // Each option contributes its id attribute and the text of its first
                        // child. Ids must be decimal, or parseInt throws NumberFormatException.
                        do {
                            optionIds.addElement(this.reader.getAttributeValue("id"));
                            this.reader.nextTag();
                            optionLabels.addElement(this.reader.getText());
                        } while (this.reader.next());
                        final String[] labels = new String[optionLabels.size()];
                        for (int i = 0; i < labels.length; ++i) {
                            labels[i] = (String)optionLabels.elementAt(i);
                        }
                        final int[] ids = new int[optionIds.size()];
                        for (int j = 0; j < ids.length; ++j) {
                            ids[j] = Integer.parseInt((String)optionIds.elementAt(j));
                        }
                        field = new ChoiceField(fieldId, label, required, labels, ids);
                        break;
                    }
                    case 3: {
                        return null;
                    }
                }
                fields.addElement(field);
                this.reader.next();
            }
            final FormField[] items = new FormField[fields.size()];
            for (int k = 0; k < items.length; ++k) {
                items[k] = (FormField)fields.elementAt(k);
            }
            // More services than nbr_services throws; fewer leave null slots in both the stored
            // and the returned arrays.
            if (serviceIndex >= services.length) {
                throw new InvalidDataException();
            }
            services[serviceIndex++] = new Scene(serviceId, title, items, groupIndex, backgroundColour, groupNames[groupIndex]);
        } while (this.reader.next());
        // The same array is stored in the session and returned as result[1], so a change through
        // either reference is visible through the other.
        this.session.routePlans = services;
        // Only the names actually used are returned, trimmed to groupCount.
        final String[] usedGroupNames = new String[groupCount];
        System.arraycopy(groupNames, 0, usedGroupNames, 0, groupCount);
        final Object[] result = { null, null, null };
        result[0] = crc;
        result[1] = services;
        result[2] = usedGroupNames;
        return result;
    }
    
    public final void parseTunnelReply(final MemoryHttpConnection memoryHttpConnection) throws InvalidDataException, IOException {
        if (this.checkReply("tunnel_reply") != 0) {
            // A failed check still fills the connection. For example, code -5 with message "busy"
            // gives "Status code -5: busy"; for a reply too short to parse the code is -1 and the
            // message ends in "null".
            memoryHttpConnection.responseCode = this.statusCode;
            memoryHttpConnection.responseMessage = new StringBuffer().append("Status code ").append(this.statusCode).append(": ").append(this.statusMessage).toString();
            return;
        }
        this.readTransactionId();
        // On success responseCode is not set here; only the status line is copied.
        memoryHttpConnection.responseMessage = this.reader.getAttributeValue("status_line");
        if (!this.reader.nextTag()) {
            return;
        }
        // Header elements are skipped without being read.
        while (this.reader.getName() == "header") {
            this.reader.next();
        }
        if (this.reader.getName() == "body") {
            // Any te value other than base64, or none, takes the text's bytes in the platform
            // default encoding.
            if ("base64".equals(this.reader.getAttributeValue("te"))) {
                final CharSource body = this.reader.readText();
                // Sized from the encoded length, which is larger than the decoded data, then reset
                // and reused for later bodies.
                if (this.bodyBuffer == null) {
                    this.bodyBuffer = new ByteArrayOutputStream(body.length());
                }
                else {
                    this.bodyBuffer.reset();
                }
                Base64Decoder.decode(body, this.bodyBuffer);
                memoryHttpConnection.setInputBytes(this.bodyBuffer.toByteArray());
                return;
            }
            memoryHttpConnection.setInputBytes(this.reader.getText().getBytes());
        }
    }
}
