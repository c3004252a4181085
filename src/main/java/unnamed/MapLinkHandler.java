package unnamed;

import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

public final class MapLinkHandler extends BaseScreen
        implements CommonCommands, LinkHandler {
    private Hashtable menuStrings = null;
    /**
     * Built once when the class loads, so the user name and language captured by buildParams at
     * that moment stay in this URL.
     */
    public static String startUrl = new StringBuffer().append("http://services-1-eu.maps.example").append(buildParams())
            .toString();

    public static String showInfoUrl = "http://services-1-eu.maps.example/show_info.php";

    private String name = "";
    private String description = "";
    private String action = null;
    private int lat = 0;
    private int lon = 0;
    private int zoom = 3;

    public MapLinkHandler() {
        initMenu();
    }

    private void initMenu() {
        // This table is handed to MainController.create in initController; it holds the theme
        // colors, a menu font, localized command labels and the query parameters.
        menuStrings = new Hashtable();
        menuStrings.put("menuBackgroundColor", Resources.theme.getInteger(16));
        menuStrings.put("menuFontColor", new Integer(Resources.theme.color));
        menuStrings.put("menuFont", Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                Font.SIZE_MEDIUM));
        menuStrings.put("menuCmdBack", strings.get((short) 330));
        menuStrings.put("menuCmdCancel", strings.get((short) 331));
        menuStrings.put("menuCmdClose", strings.get((short) 332));
        menuStrings.put("menuCmdEdit", strings.get((short) 333));
        menuStrings.put("menuCmdMainPage", strings.get((short) 334));
        menuStrings.put("menuCmdNext", strings.get((short) 335));
        menuStrings.put("menuCmdOpen", strings.get((short) 336));
        menuStrings.put("menuCmdRefresh", strings.get((short) 337));
        menuStrings.put("menuCmdSelect", strings.get((short) 338));
        menuStrings.put("statusLoading", strings.get((short) 339));
        menuStrings.put("menuOptions", strings.get((short) 340));
        menuStrings.put("params", buildParams());
        NavigationHistory.getInstance().push(startUrl);
    }

    public final void onCommand(Command cmd) {
        if (cmd == CommonCommands.backCommand) {
            goBack();
        }
    }

    public final void handleLink(String link) {
        // Any link with another scheme returns here without effect, which is why handleUrl reports
        // false for it.
        if (!link.startsWith("wf://") && !link.startsWith("callto://")) {
            return;
        }
        if (link.startsWith("callto://")) {
            String tel = link.substring("callto://".length(), link.length());
            tel = "tel:" + tel;
            navigator.openUrl(tel);
            return;
        }
        String rest = link.substring("wf://".length(), link.length());
        int firstQuestion = rest.indexOf('?');
        if (firstQuestion < 0) {
            firstQuestion = rest.length();
        }
        String path = rest.substring(0, firstQuestion);
        String params = null;
        if (firstQuestion != rest.length()) {
            params = rest.substring(firstQuestion + 1, rest.length());
        }
        ObjectList paramList = parseParams(params);
        handlePath(path, paramList);
    }

    public final boolean handleUrl(String url) {
        // handleLink always runs first; the result only reports whether the scheme was one it acts
        // on.
        handleLink(url);
        return accepts(url);
    }

    /**
     * True for the links handleLink takes: wf:// and callto://.
     */
    public final boolean accepts(String url) {
        return url.startsWith("wf://") || url.startsWith("callto://");
    }

    private void applyParams(ObjectList paramList) {
        for (int i = 0; i < paramList.count; ++i) {
            String param = (String) paramList.get(i);
            int equalIndex = param.indexOf('=');
            // Requiring the '=' after index 0 skips entries with an empty key, such as "=5", and
            // entries with no '=' at all.
            if (equalIndex > 0) {
                String key = param.substring(0, equalIndex);
                String value = param.substring(equalIndex + 1, param.length());
                if ("lat".equals(key)) {
                    // The parsed float is truncated toward zero. A value that is not a number
                    // throws NumberFormatException, and nothing here catches it.
                    lat = (int) Float.parseFloat(value);
                } else if ("lon".equals(key)) {
                    lon = (int) Float.parseFloat(value);
                } else if ("wgs84lat".equals(key)) {
                    // WGS84 degrees to internal coordinate units
                    lat = (int) (Float.parseFloat(value) * 1.1930465E07F);
                } else if ("wgs84lon".equals(key)) {
                    // For example, wgs84lon=1.0 gives 11930465.
                    lon = (int) (Float.parseFloat(value) * 1.1930465E07F);
                } else if ("action".equals(key)) {
                    action = value;
                } else if ("name".equals(key)) {
                    name = value;
                } else if ("desc".equals(key)) {
                    description = value;
                } else if ("zoom".equals(key)) {
                    // Values above 5 are capped, so zoom=9 becomes 5; there is no lower bound.
                    zoom = Integer.parseInt(value);
                    if (zoom > 5) {
                        zoom = 5;
                    }
                } else if ("icon".equals(key)) {
                }
            }
        }
    }

    private void resetParams() {
        action = null;
        description = "";
        name = "";
        lat = 0;
        lon = 0;
        zoom = 3;
    }

    private void handlePath(String path, ObjectList paramList) {
        // Resetting first means a link that omits lat, lon or zoom gets 0, 0 and 3.
        resetParams();
        if (paramList != null) {
            applyParams(paramList);
        }
        // An unrecognized path still resets the fields but shows no screen.
        if ("mapview".equals(path)) {
            showMap();
        } else if ("route".equals(path)) {
            showRoute();
        } else if ("favorite".equals(path)) {
            showFavorite();
        } else if ("mainmenu".equals(path)) {
            // goBack re-shows the navigator's current screen before screen 0 is shown.
            goBack();
            navigator.showScreen(0, false);
        }
    }

    private void showFavorite() {
        // Only the "add" action acts; the link's place becomes the map center before screen 6 is
        // shown.
        if ("add".equals(action)) {
            Cursor place = new Cursor(name, description, lat, lon, (short) 0);
            audio.mapCenter = place;
            navigator.showScreen(6, false);
        }
    }

    private void showRoute() {
        // The description is not passed on. With "navto", the start point is cleared and only the
        // destination is set; any other action leaves both points unchanged but still shows screen
        // 3.
        Cursor place = new Cursor(name, "", lat, lon, (short) 0);
        if ("dest".equals(action)) {
            audio.setEndPoint(place);
        } else if ("orig".equals(action)) {
            audio.setStartPoint(place);
        } else if ("navto".equals(action)) {
            audio.setStartPoint(null);
            audio.setEndPoint(place);
        }
        navigator.showScreen(3, false);
    }

    private void showMap() {
        RenderEngine renderEngine = audio.map;
        // The map is recentered before screen 2 is shown, and the zoom animation starts afterward.
        renderEngine.updateView(lat, lon, 2, true);
        navigator.showScreen(2, false);
        renderEngine.setScaleAnimated((byte) zoom);
    }

    /**
     * Splits on the literal "&amp;", not a bare '&'. So "a=1&amp;b=2" gives "a=1" and "b=2".
     * Returns null for null input or when no '=' appears after the first character.
     */
    private ObjectList parseParams(String query) {
        if (query == null) {
            return null;
        }
        String separator = "&amp;";
        String encodedSpace = "%20";
        // An '=' at index 0 alone does not count, so "=x" returns null.
        boolean hasPair = query.indexOf('=') > 0;
        if (!hasPair) {
            return null;
        }
        ObjectList paramList = new ObjectList();

        StringBuffer decoded = new StringBuffer();
        int end = query.indexOf(separator);
        int start = 0;
        // The loop stops when no separator remains; a separator at index 0 also ends it, and the
        // rest of the query is then taken as one segment.
        while (end > 0) {
            if (start > 0) {
                // Skips the rest of "&amp;"; start was left just past its '&'.
                start += separator.length() - 1;
            }
            String param = query.substring(start, end);
            int nextSpace = param.indexOf(encodedSpace);
            decoded.setLength(0);
            int wordStart = 0;
            int spaceAt = 0;
            // Each %20 is replaced by a space only when the first one is past index 0. For
            // example, "name=A%20B" collects "name=A " and then appends "B", giving "name=A B".
            while (nextSpace > 0) {
                spaceAt = param.indexOf(encodedSpace, wordStart);
                String word = param.substring(wordStart, spaceAt);
                wordStart = spaceAt + encodedSpace.length();
                nextSpace = param.indexOf(encodedSpace, wordStart);
                decoded.append(word);
                decoded.append(" ");
            }
            // An empty buffer means nothing was decoded, so the segment is kept unchanged.
            if (decoded.length() > 0) {
                decoded.append(param.substring(wordStart, param.length()));
                param = decoded.toString();
            }
            paramList.add(param);
            // start lands just past the '&', which is why the next pass skips separator.length() -
            // 1 more characters.
            start = end + 1;
            end = query.indexOf(separator, start);
        }
        // For "a=1&amp;b=2", start is 4 after the first pair, so the last segment begins at 8 and
        // is "b=2". With no separator, it begins at 0 and is the whole query.
        end = start > 0 ? start + separator.length() - 1 : start;
        String last = query.substring(end, query.length());
        // The last segment turns each %20 into a space as well.
        for (int sp = last.indexOf(encodedSpace); sp > 0; sp = last.indexOf(encodedSpace)) {
            last = new StringBuffer().append(last.substring(0, sp)).append(' ')
                    .append(last.substring(sp + encodedSpace.length())).toString();
        }
        paramList.add(last);
        return paramList;
    }

    /**
     * A live controller whose showCanvas() returns true is kept and false is returned. Otherwise a
     * new controller is created with the menu strings and made to route links here.
     */
    private boolean initController() {
        if (!(MainController.getInstance() == null)
                && MainController.getInstance().showCanvas()) {
            return false;
        }
        // The new controller gets the MIDlet and the menu strings; the handler is assigned
        // afterward.
        MainController.create(navigator.midlet, menuStrings);
        MainController.getInstance().linkHandler = this;
        return true;
    }

    public final void openStartPage() {
        // An existing controller is reused as it is; a new one is made only when none exists.
        if (MainController.getInstance() == null) {
            initController();
        }
        MainController.getInstance().openUrl(startUrl, true, false);
        MainController.getInstance().showCanvas();
    }

    public final void showLocation(int lat, int lon) {
        // For lat 5 and lon 7, this gives showInfoUrl + "?lat=5&lon=7&l=" followed by the language
        // code. The coordinates are the raw ints, and the pairs use a bare '&'.
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(showInfoUrl);
        urlBuffer.append("?");
        urlBuffer.append("lat=");
        urlBuffer.append(lat);
        urlBuffer.append("&lon=");
        urlBuffer.append(lon);
        urlBuffer.append("&l=");
        urlBuffer.append(audio.language.code);

        if (MainController.getInstance() == null) {
            initController();
        }
        MainController.getInstance().openUrl(urlBuffer.toString(), true, false);
        MainController.getInstance().showCanvas();
    }

    public final void goBack() {
        // The navigator's current screen is shown again.
        navigator.showScreen(navigator.currentScreen, false);
    }

    public final Displayable getScreen() {
        return null;
    }

    public final void commandAction(Command cmd, Displayable d) {
    }

    public final static String buildParams() {
        // The result is "?u=" with the URL-encoded user name, then fixed s, c and v values and the
        // current language code. It is appended to startUrl and also stored under "params".
        StringBuffer query = new StringBuffer(100);
        query.append("?u=");
        ServerConnection.urlEncode(RecordStoreManager.getInstance().userName, query);
        query.append("&s=eu");
        query.append("&l=");
        query.append(audio.language.code);
        query.append("&c=");
        ServerConnection.urlEncode("je-1-earth", query);
        query.append("&v=");
        ServerConnection.urlEncode("0.12.4", query);
        return query.toString();
    }

    public final void openPlatformUrl(String url) {
        // A ConnectionNotFoundException is only printed, so the caller gets no sign that the
        // request failed.
        try {
            navigator.midlet.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }
}
