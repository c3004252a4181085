/*
 * Part of the server stand-in. Stands in for the web info server
 * (http://services-1-eu.maps.example/show_info.php and http://startpage/show_info.php): a small
 * XHTML page about the data-file place nearest to lat/lon (integer map units), with wf:// links
 * the app's browser understands (UrlRouter); without lat/lon (and as the browser's main page
 * http://startpage/) the list of places with their map and callto: links; and the start pages
 * under http://startpage/startup/.
 */
package server.standin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Builds the show_info.php pages. */
final class WebInfo {
    private final Places data;

    WebInfo(Places data) {
        this.data = data;
    }

    byte[] page(MapServerStandIn.Request req) {
        StringBuilder b = new StringBuilder();
        Integer lat = number(req.param("lat"));
        Integer lon = number(req.param("lon"));
        b.append("<html><head><title>");
        if (lat == null || lon == null) {
            // No point given (the start page): list the places of the data file.
            b.append("Places</title></head><body>");
            b.append("<h2>Places</h2>");
            for (Places.Place p : data.places) {
                b.append("<a href=\"").append(esc(mapLink(p.lat, p.lon))).append("\">")
                        .append(esc(p.name)).append("</a> ").append(esc(p.city)).append("<br/>");
                if (p.phone.length() != 0) {
                    b.append(link("callto://" + p.phone, p.phone));
                }
            }
            b.append("</body></html>");
            return MapServerStandIn.utf8(b.toString());
        }
        Places.Place p = data.nearest(lat, lon);
        if (p == null) {
            b.append("No place</title></head><body>No place in the data file.<br/>");
            b.append("<a href=\"").append(esc(mapLink(lat, lon))).append("\">").append(esc(Geo.text(lat, lon))).append("</a>");
            b.append("</body></html>");
            return MapServerStandIn.utf8(b.toString());
        }
        long metres = Math.round(Geo.metres(lat, lon, p.lat, p.lon));
        b.append(esc(p.name)).append("</title></head><body>");
        b.append("<h2>").append(esc(p.name)).append("</h2>");
        if (p.category.length() != 0) {
            b.append(esc(p.category)).append("<br/>");
        }
        b.append(esc(p.street)).append("<br/>");
        b.append(esc(p.city)).append(" (").append(esc(p.district)).append("), ").append(esc(p.countryName(data))).append("<br/>");
        if (p.phone.length() != 0) {
            b.append(esc(p.phone)).append("<br/>");
        }
        b.append(esc(Geo.text(p.lat, p.lon))).append(", ").append(metres).append(" m from ")
                .append(esc(Geo.text(lat, lon))).append("<br/>");
        b.append("<a href=\"").append(esc(mapLink(p.lat, p.lon))).append("\">Map</a><br/>");
        b.append("<a href=\"").append(esc("wf://route?action=dest&name=" + url(p.name) + "&lat=" + p.lat
                + "&lon=" + p.lon)).append("\">Route</a><br/>");
        b.append("<a href=\"").append(esc("wf://favorite?action=add&name=" + url(p.name) + "&desc="
                + url(p.street + ", " + p.city) + "&lat=" + p.lat + "&lon=" + p.lon)).append("\">Favourite</a><br/>");
        b.append("</body></html>");
        return MapServerStandIn.utf8(b.toString());
    }

    /**
     * The start pages (http://startpage/startup/<page>.<lang>.php): a title and the wf://startup
     * links the app's UrlRouter acts on. The upgrade form sends a key, which the licence check
     * (activation request) refuses.
     */
    byte[] startupPage(String page) {
        StringBuilder b = new StringBuilder("<html><head><title>").append(esc(page)).append("</title></head><body>");
        b.append("<h2>").append(esc(page)).append("</h2>");
        if (page.equals("user_terms_page")) {
            b.append(link("wf://startup?action=userterms_accept", "Accept"));
            b.append(link("wf://startup?action=userterms_reject", "Reject"));
        } else if (page.equals("latest_news_page")) {
            b.append(link("wf://startup?action=shownews_complete", "Continue"));
        } else {
            b.append("<form action=\"wf://startup\" method=\"get\"><input type=\"hidden\" name=\"action\" value=\"upgrade\"/>");
            b.append("Key <input type=\"text\" name=\"keystr\"/><br/>Phone <input type=\"text\" name=\"phone\"/><br/>");
            b.append("<input type=\"submit\" value=\"Upgrade\"/></form>");
            b.append(link("wf://startup?action=exit", "Exit"));
        }
        b.append("</body></html>");
        return MapServerStandIn.utf8(b.toString());
    }

    private static String link(String href, String text) {
        return "<a href=\"" + esc(href) + "\">" + esc(text) + "</a><br/>";
    }

    private static String mapLink(int lat, int lon) {
        return "wf://mapview?lat=" + lat + "&lon=" + lon;
    }

    private static Integer number(String s) {
        if (s == null) {
            return null;
        }
        try {
            return (int) Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String url(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Markup characters as entities (the app's browser reads pages as XML). */
    static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            if (c == '&') {
                b.append("&amp;");
            } else if (c == '<') {
                b.append("&lt;");
            } else if (c == '>') {
                b.append("&gt;");
            } else if (c == '"') {
                b.append("&quot;");
            } else if (c > 126) {
                b.append("&#").append((int) c).append(';');
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }
}
