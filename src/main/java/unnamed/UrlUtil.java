package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class UrlUtil {
    
    private static final UrlUtil instance;

    private UrlUtil() {
        super();
    }

    public static final UrlUtil getInstance() {
        return UrlUtil.instance;
    }

    public final synchronized InputStream openStream(final String s) {
        return open(s);
    }

    /**
     * Resolves s against the current page, turns every "&amp;" into "&", and opens the result,
     * returning null on IOException. "a?x=1&amp;y=2" becomes "a?x=1&y=2".
     */
    private InputStream open(final String s) {
        final String decodedURL = resolveUrl(s);
        int indexOf = decodedURL.indexOf("&amp;");
        StringBuffer sb = null;
        int n = 0;
        if (indexOf >= 0) {
            sb = new StringBuffer(decodedURL);
        }
        // replace each "&amp;" by "&"; n tracks how many chars were removed so far
        for (; indexOf >= 0; indexOf = decodedURL.indexOf("&amp;", indexOf + n - 3) - n) {
            sb = sb.delete(indexOf + 1, indexOf + 5);
            n += 4;
        }
        String string = decodedURL;
        if (sb != null) {
            string = sb.toString();
        }
        try {
            return Connector.openInputStream(string);
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Returns the connection only for status 200, and the caller closes it; otherwise it is
     * closed here and null is returned.
     */
    public final synchronized HttpConnection openHttpConnection(
            final String name) {
        HttpConnection httpConnection = null;
        try {
            httpConnection = (HttpConnection) Connector.open(name);
            if (httpConnection.getResponseCode() != 200) {
                httpConnection.close();
                return null;
            }
            return httpConnection;
        } catch (IOException ex) {
            if (httpConnection != null) {
                try {
                    httpConnection.close();
                } catch (IOException e) {
                }
            }
            return null;
        }
    }

    public static final String stripQuery(final String base) {
        final int index;
        // 63 is '?'. A '?' at index 8 or earlier leaves the string unchanged.
        if ((index = base.indexOf(63)) > 8) {
            return base.substring(0, index);
        }
        return base;
    }

    public static final String getDirectoryPart(final String s) {
        if (s == null) {
            return null;
        }
        final int n;
        if ((n = s.lastIndexOf(47) + 1) < 8) {
            return new StringBuffer().append(getHostPart(s)).append('/').toString();
        }
        return s.substring(0, n);
    }

    public static final String getHostPart(final String s) {
        final int index;
        if ((index = s.indexOf(47, 8)) < 0) {
            return s;
        }
        return s.substring(0, index);
    }

    public static final String resolveUrl(final String s) {
        if (s.startsWith("http://") || s.startsWith("https://")) {
            return s;
        }
        final String current = NavigationHistory.getInstance().current();
        if (s.startsWith("/")) {
            return new StringBuffer().append(getHostPart(current)).append(s).toString();
        }
        return new StringBuffer().append(getDirectoryPart(current)).append(s).toString();
    }

    /**
     * Replaces each space with "%20": "a b c" becomes "a%20b%20c".
     */
    public static final String encodeSpaces(String s) {
        int indexOf = s.indexOf(32);
        StringBuffer sb = null;
        int n = 0;
        if (indexOf >= 0) {
            sb = new StringBuffer(s);
        }
        // n is the negated count of chars added so far, mapping buffer positions back to s
        for (; indexOf + n >= 0; n += 1 - "%20".length(),
                indexOf = s.indexOf(32, indexOf + n + "%20".length()) - n) {
            sb.deleteCharAt(indexOf);
            sb.insert(indexOf, "%20");
        }
        if (sb != null) {
            s = sb.toString();
        }
        return s;
    }


    static {
        instance = new UrlUtil();
    }
}
