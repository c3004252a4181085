package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Handles navigation.
 */
public final class UrlRouter implements LinkHandler, CommonCommands {

    /**
     * Copied into params under base_url when the table is built, so a later change reaches the
     * browser only after params is rebuilt.
     */
    public static String baseUrl = "http://services-1-eu.services.maps.example/";

    /**
     * Declared before params, so both are set when initParams and buildQueryString read them
     * during static initialization.
     */
    private static AppState appSession = AppState.getInstance();

    private static RecordStoreManager settings = RecordStoreManager.getInstance();
    /**
     * Lets the first back command build the menu once; showStartup also clears it after building
     * the menu itself.
     */
    private static boolean firstRun = true;

    /**
     * Built while the class loads; route sets it to null on upgrade, and getParams builds it again
     * on the next call.
     */
    private static Hashtable params = initParams();

    /** The app's own link schemes; set by initParams. */
    private static String[] urlPrefixes;

    /**
     * Assigned in the static block below, after params, with the same query string appended.
     */
    private static final String startPageUrl;


    /**
     * Values for a single route call: resetParams restores these defaults and applyUrlParams
     * overwrites them from the query.
     */
    private String name = "";
    private String desc = "";
    private String action = null;

    private int latitude = 0;
    
    
    private int longitude = 0;
    private int zoom = 3;
    /**
     * Taken from BaseScreen.resources when the router is constructed.
     */
    private ScreenManager navigator = BaseScreen.resources;
    private String keyString; // upgrade
    private String phone; // upgrade


    static {
        startPageUrl = "http://startpage/show_info.php" + buildQueryString();
    }


    private static Hashtable initParams() {
        // Assigns the static field itself, so getParams can call this without using the result.
        // urlPrefixes has no initializer of its own, so the array set here is not reset later in
        // class initialization.
        params = new Hashtable();

        urlPrefixes = new String[]
        {
            "wf://",
            "callto://",
            "wtai://wp/mc;",
        };

        params.put("mainPage", "http://startpage/");
        params.put("base_url", baseUrl);
        params.put("mainPageParams", buildQueryString());
        params.put("tunnel", appSession.host);

        return params;
    }



    
    /**
     * Only the back command is handled: exit when credentials are missing, build the menu on the
     * first back, go to screen 0 from screen 14, otherwise show the current screen again.
     */
    public final void onCommand(Command cmd) {
        if (cmd == backCommand) {
            if (settings.isUserCredentialsMissing()) {
                navigator.exit();
                return;
            }

            if (firstRun) {
                firstRun = false;
                appSession.buildMenu();
            }

            if (navigator.currentScreen == 14) {
                navigator.showScreen(0, false);
                return;
            }

            navigator.showScreen(navigator.currentScreen, false);
        }
    }

    

    

    public final boolean handleUrl(String url) {
        if(!accepts(url)) {
            return false;
        }
        
        int i = 0;

        // callto:
        if (url.startsWith(urlPrefixes[1])) { i = 1; }
        // wtai
        else if (url.startsWith(urlPrefixes[2])) { i = 2; }

        // Found a phone link
        if (i > 0) {
            // The text after the prefix gets tel: in front; false is returned although the link
            // was passed on.
            String phoneNumber = url.substring(urlPrefixes[i].length());
            String telLink = "tel:" + phoneNumber;
            navigator.openUrl(telLink);
            return false;
        }

        // Example: for route?action=dest after the prefix, command is route and the query is
        // action=dest; without a '?' the query stays null and route gets no pairs.
        url = url.substring("wf://".length(), url.length());

        int param = url.indexOf('?');
        // No parameters
        if (param < 0) {
            param = url.length();
        }

        String command = url.substring(0, param);
        String queryString = null;
        if (param != url.length()) {
            queryString = url.substring(param + 1, url.length());
        }

        ObjectList keyValuePairs
		= parseQuery(queryString);
        return route(command, keyValuePairs);
    }

    /**
     * Splits each pair at its first '='; pairs without '=' or starting with it are skipped. Later
     * keys overwrite earlier ones, so lat followed by wgs84lat keeps the second value.
     */
    private void applyUrlParams(ObjectList v) {
        for (int i = 0; i < v.count; i++) {
            String pair = (String)(v.get(i));

            int equals = pair.indexOf('=');
            if (equals > 0) {
            	String key = pair.substring(0, equals);
            	String value = pair.substring(equals + 1, pair.length());

            	// Make sure we don't use null for any values
            	if (value == null) {
            		value = "";
            	}

                if ("lat".equals(key)) {
                    // Plain values are parsed as floats and truncated, so 12.9 gives 12; wgs84
                    // values are multiplied by 11930465 before truncation.
                    latitude = (int)Float.parseFloat(value);
                }
                else if ("lon".equals(key)) {
                    longitude = (int)Float.parseFloat(value);
                }
                else if ("wgs84lat".equals(key)) {
                    latitude = (int)(Float.parseFloat(value) * 11930465);
                }
                else if ("wgs84lon".equals(key)) {
                    longitude = (int)(Float.parseFloat(value) * 11930465);
                }
                else if ("action".equals(key)) {
                    action = value;
                } else if ("name".equals(key)) {
                    name = urlDecode(value);
                } else if ("desc".equals(key)) {
                    desc = urlDecode(value);
                } else if ("zoom".equals(key)) {
                    // Capped from above only; a value that is not an integer makes parseInt throw
                    // NumberFormatException.
                    zoom = Integer.parseInt(value);
                    if (zoom > 5) {
                        zoom = 5;
                    }
                }
                // Upgrade
                else if ("keystr".equals(key)) { keyString = value; }
                else if ("phone".equals(key)) { phone = value;      }
                else if ("allow_email".equals(key))
                {
                    boolean e = value.equals("true");
                    value = urlDecode(value);
                }
            }
        }
    }



    /**
     * Turns '+' into spaces and each %XY into the character with that hex code, with upper or
     * lower case digits, then trims. buf is made only when a '%' exists; otherwise the trimmed
     * input is returned.
     */
    private String urlDecode(String str) {
        str = str.replace('+', ' ');

        int pos = str.indexOf('%');
        StringBuffer buf = null;
        // Number of characters removed from the buffer so far
        int shift = 0;
        // Adding shift maps a position in buf back to str. When str has no further '%', indexOf
        // gives -1 and pos + shift becomes -1, ending the loop. Example: a%20b gives pos 1, code
        // 0x20, buf a b and shift 2; the next search from 3 finds nothing.
        while (pos + shift >= 0) {
           if (buf == null) {
               buf = new StringBuffer(str);
           }

           char c = Character.toUpperCase(buf.charAt(pos + 1));
           int b = 0;
           if (c >= 'A' && c <= 'F') {
               // Example: digits 4 and 1 give 4 * 16 + 1 = 65, the character A.
               b = (c - 'A' + 10) * 16;
           } else {
               b = (c - '0') * 16;
           }

           c = Character.toUpperCase(buf.charAt(pos + 2));
           if (c >= 'A' && c <= 'F') {
               b += (c - 'A' + 10);
           } else {
               b += (c - '0');
           }

           buf.delete(pos, pos + 3);
           buf.insert(pos, (char)b);

           // Look for the next
           shift += 2;
           pos = str.indexOf('%', pos + shift) - shift;
        }

        if (buf != null) {
            return buf.toString().trim();
        }

        return str.trim();
    }

    private void resetParams() {
        action = null;
        desc = "";
        name = "";

        latitude = 0;
        longitude = 0;
        zoom = 3;

        keyString = null;
        phone = null;
    }

    private boolean route(String command, ObjectList v) {
        // Clears values left over from the previous link before the new pairs are applied.
        resetParams();

        if (v != null) {
            applyUrlParams(v);
        }

        if ("mapview".equals(command)) {
            openMapView();
            // Finished here
            return true;
        }

        if ("route".equals(command)) {
            openRoute();
            return true;
        } else if ("favorite".equals(command)) {
            openFavoriteAdd();
            return true;
        } else if ("mainmenu".equals(command)) {
            navigator.showScreen(0, false);
            return true;
        } else if ("startup".equals(command)) {
            // The accept actions show the disclaimer request yet still return false, as unknown
            // commands and actions do.
            if ("userterms_accept".equals(action) || "us_disclaimer_accept".equals(action)) {
                showDisclaimer();
            } else if ("userterms_reject".equals(action) || "us_disclaimer_reject".equals(action)) {
                navigator.exit();
                return true;
            } else if ("activated".equals(action) || "run_trial".equals(action)|| "reactivated".equals(action)) {
                showStartup();
                return true;
            }
            // Upgrade
            else if ("upgrade".equals(action)) {
                // Stores the upgrade key and phone, sets request 7 for screen 14, and drops params
                // so getParams rebuilds it.
                appSession.setLabelAndNote(keyString, phone);
                appSession.pendingRequests = 7;
                navigator.showScreen(14, false);
                params = null;
                return false;
            } else if ("shownews_complete".equals(action)) {
                showStartup();
                return true;
            } else if ("exit".equals(action)) {
		        onCommand(backCommand);
		        return true;
	        }
        } else if ("upgrade_wayfinder_done".equals(command)){
        	showStartup();
        	return true;
        }

        return false;
    }

    private void showStartup() {
        firstRun = false;

        appSession.buildMenu();
        navigator.showScreen(0, false);
    }

    /**
     * Acts only on action add; other actions leave the screen unchanged.
     */
    private void openFavoriteAdd() {
        Cursor point;

        // Adding the point to some of the favorite lists
        if ("add".equals(action)) {
            // Creating the point to be added in a list
            point = new Cursor(name, desc, latitude, longitude, (short)0);
            appSession.mapCenter = point;

            navigator.showScreen(6, false);
        }
    }

    private void openRoute() {
        // dest and navto both set the end point and orig the start point; any other action still
        // opens screen 3 with the points unchanged.
        Cursor point = new Cursor(name, "", latitude, longitude, (short)0);
        //Setting the point where the route shall start or end

        if ("dest".equals(action)) {
            appSession.setEndPoint(point);
        } else if ("orig".equals(action)) {
            appSession.setStartPoint(point);
        }  else if ("navto".equals(action)) {
        	appSession.setEndPoint(point);
        }

        navigator.showScreen(3, false);
    }

    private void openMapView() {
        RenderEngine mapView = appSession.map;

        // Moving the center of the map to the specified location
        mapView.updateView(latitude, longitude, 2, true);

        navigator.showScreen(2, false);
        // The scale is set after the screen change, from zoom, which is 3 unless the link gave one
        // and at most 5.
        mapView.setScale((byte) zoom);
    }

    /**
     * Splits on '&' and turns each %20 into a space in every segment but the last, which is added
     * as it stands. Returns null when the query is null or has no '=' after its first character.
     * Example: a=1&b=2 gives a=1, then b=2 from the tail.
     */
    private ObjectList parseQuery(String query) {
        if (query == null) { return null; }

        // No parameters
        if (query.indexOf('=') <= 0) { return null;}

        ObjectList pairs = new ObjectList();
        StringBuffer decoded = new StringBuffer();

		String separator = "&";
		String encodedSpace = "%20";
		int lastIndex = 0;

		int index = query.indexOf(separator);

		String param = "";

		while(index > 0){
			if(lastIndex > 0){
				// With the one-character separator this adds nothing; lastIndex already points
				// past the '&'.
				lastIndex += separator.length()-1;
			}
		    param = query.substring(lastIndex, index);
			
			int spaceIndex = param.indexOf(encodedSpace);
			
			decoded.setLength(0);
			// keep track of the last white space occurrence
			int wordStart = 0;

			// Runs only when %20 occurs after the segment's first character. Example: name=A%20B
			// appends name=A and a space, then the tail B, giving name=A B.
			while(spaceIndex > 0){
				spaceIndex = param.indexOf(encodedSpace, wordStart);
				String word = param.substring(wordStart, spaceIndex);
				wordStart = spaceIndex;
				wordStart += encodedSpace.length();
				spaceIndex = param.indexOf(encodedSpace, wordStart);
				decoded.append(word).append(" ");
			}

			// If spaces were replaced, append the rest of the parameter
			// and use the buffer instead of the original parameter
			if(decoded.length() > 0){
				decoded.append(param.substring(wordStart, param.length()));
				param = decoded.toString();
			}
            
		    // Adding each term that will separate the
		    // key and values of the pairs of the parameters
            pairs.add(param);

            lastIndex = index + 1;
			index = query.indexOf(separator, lastIndex);
		}

		// The tail after the last '&', or the whole query when it has no '&'.
		param = query.substring(lastIndex+separator.length()-1, query.length());

		pairs.add(param);

		return pairs;
    }

    
    

    /**
     * True for the app's own links (wf://, callto://, wtai://wp/mc;), which handleUrl takes.
     */
    public final boolean accepts(String url) {
        for (int i = 0; i < urlPrefixes.length; i++) {
            if (url.startsWith(urlPrefixes[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * The embedded browser, brought to the screen. It is made on first use with the labels it
     * looks up, this router for its links, and the main page as the first history entry.
     */
    private MainController getBrowser() {
        // labels is the shared params table, so the menu labels and the params key are added to it
        // and stay there for later callers of getParams.
        if (MainController.getInstance() == null) {
            ResourceLoader res = appSession.strings;
            Hashtable labels = getParams();
            labels.put("menuCmdBack", res.getText((short) 330));
            labels.put("menuCmdCancel", res.getText((short) 331));
            labels.put("menuCmdClose", res.getText((short) 332));
            labels.put("menuCmdEdit", res.getText((short) 333));
            labels.put("menuCmdMainPage", res.getText((short) 334));
            labels.put("menuCmdNext", res.getText((short) 335));
            labels.put("menuCmdOpen", res.getText((short) 336));
            labels.put("menuCmdRefresh", res.getText((short) 337));
            labels.put("menuCmdSelect", res.getText((short) 338));
            labels.put("statusLoading", res.getText((short) 339));
            labels.put("menuOptions", res.getText((short) 340));
            labels.put("params", labels.get("mainPageParams"));
            MainController.create(navigator.midlet, labels).linkHandler = this;
            NavigationHistory.getInstance().push((String) labels.get("mainPage"));
        }
        MainController.getInstance().showCanvas();
        return MainController.getInstance();
    }

    public final void reloadPage() {
        getBrowser().reload(true);
    }

    private void loadUrl(String url) {
        getBrowser().openUrl(url, true, false);
    }

    
    public final void showLocation(int latitude, int longitude) {
        // startPageUrl already holds its '?', so the coordinates are joined with '&'; backAllowed
        // is set here and cleared by showStartupPage.
        StringBuffer url = new StringBuffer(startPageUrl);
        url.append("&lat=").append(latitude).append("&lon=").append(longitude);
        getBrowser().backAllowed = true;
        loadUrl(url.toString());
    }

    
    public final void showServerString(int mapId, int country, String pid) {
        StringBuffer url = new StringBuffer(startPageUrl);
        // Example: mapId 3, country 46 and pid x append srvstring=C:3:46:0:x.
        url.append("&srvstring=C:").append(mapId).append(":").append(country);
        url.append(":0:").append(pid);
        getBrowser().backAllowed = true;
        loadUrl(url.toString());
    }
    
    
    /**
     * Builds the query string with the keys u, s, l, c and v, URL-encoding the user name and the c
     * and v values.
     */
    public static final String buildQueryString() {
        StringBuffer queryString = new StringBuffer(100);
        queryString.append("?u=");
        ServerConnection.urlEncode(settings.userName, queryString);
        queryString.append("&s=");
        String host = appSession.host.serverUrl;
        queryString.append(host.substring(7, host.indexOf('.')));
        queryString.append("&l=").append(appSession.language.code);
        queryString.append("&c=");
        ServerConnection.urlEncode("je-1-bearth", queryString);
        queryString.append("&v=");
        ServerConnection.urlEncode("0.13.3", queryString);

        return queryString.toString();
    }

    public final void openPlatformUrl(String url) {
        try {
            navigator.midlet.platformRequest(url);
        } catch (ConnectionNotFoundException ex) {

        }
    }

    public final Hashtable getParams() {
        if (params == null) {
           initParams();
        }
        return params;
    }

    public final Display getDisplay() {
        return Display.getDisplay(navigator.midlet);
    }

    public final void showDisclaimer() {
        appSession.pendingRequests = 7;
        navigator.showScreen(14, false);
    }

    public final void showReactivation() {
        showStartupPage("reactivation_page");
    }

    public final void showUserTerms() {
        showStartupPage("user_terms_page");
    }

    /**
     * Builds the address from the page name, a dot, the language code and .php, then the query
     * string; going back is disabled on these pages.
     */
    private void showStartupPage(String start) {
        StringBuffer url = new StringBuffer("http://startpage/");
        url.append("startup/").append(start);
        url.append('.').append(appSession.language.code).append(".php");
        url.append(buildQueryString());

        getBrowser().backAllowed = false;
        loadUrl(url.toString());
    }

    
    public final void reloadWithoutCache() {
        getBrowser().cacheEnabled = false;
        loadUrl(null);
    }

    
    public final void showLatestNews() {
        showStartupPage("latest_news_page");
    }

    

    public final void showAccountExpired() {
        // The cache is disabled before the page loads, as reloadWithoutCache does.
        getBrowser().cacheEnabled = false;
        showStartupPage("account_expired_page");
    }

    /**
     * Returns null when the resource is missing or cannot be read as an image; the stream is
     * closed whenever it was opened.
     */
    public final Image loadImage(String name) {
        Image img = null;
        InputStream is = ResourceLoader.getResource(name);
        try {
          if (is != null) {
            img = Image.createImage(is);
          }
        } catch (IOException ex) {
            
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    
                }
            }
        }
        return img;
    }

    /** A list of string keys. */
    private static short[] stringKeys = {
        339,
        446,
        331,
        334,
        330,
        335,
        332,
        338,
        336,
        333,
        452,
        453
    };

    /**
     * Get string for the id from the resource loader.
     *
     * @param id  the String identifier
     * @return the string or an empty string if it doesn't exist
     */
    public final String getString(int id) {
        // id indexes stringKeys and the key found there picks the text; ids at or past the end of
        // the table give an empty string.
        ResourceLoader res = appSession.strings;

        return ((id < stringKeys.length) ?
                res.getText(stringKeys[id]) : "");
    }
}
