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

    public final synchronized InputStream openStream(final String url) {
        return open(url);
    }

    /**
     * Resolves url against the current page, turns every "&amp;" into "&", and opens the result,
     * returning null on IOException. "a?x=1&amp;y=2" becomes "a?x=1&y=2".
     */
    private InputStream open(final String url) {
        final String resolved = resolveUrl(url);
        int index = resolved.indexOf("&amp;");
        StringBuffer sb = null;
        int n = 0;
        if (index >= 0) {
            sb = new StringBuffer(resolved);
        }
        // replace each "&amp;" by "&"; n tracks how many chars were removed so far
        for (; index >= 0; index = resolved.indexOf("&amp;", index + n - 3) - n) {
            sb = sb.delete(index + 1, index + 5);
            n += 4;
        }
        String target = resolved;
        if (sb != null) {
            target = sb.toString();
        }
        try {
            return Connector.openInputStream(target);
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Returns the connection only for status 200, and the caller closes it; otherwise it is
     * closed here and null is returned.
     */
    public final synchronized HttpConnection openHttpConnection(
            final String url) {
        HttpConnection httpConnection = null;
        try {
            httpConnection = (HttpConnection) Connector.open(url);
            if (httpConnection.getResponseCode() != HttpConnection.HTTP_OK) {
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

    public static final String stripQuery(final String url) {
        final int index;
        // A '?' at index 8 or earlier leaves the string unchanged.
        if ((index = url.indexOf('?')) > 8) {
            return url.substring(0, index);
        }
        return url;
    }

    public static final String getDirectoryPart(final String url) {
        if (url == null) {
            return null;
        }
        final int end;
        if ((end = url.lastIndexOf('/') + 1) < 8) {
            return new StringBuffer().append(getHostPart(url)).append('/').toString();
        }
        return url.substring(0, end);
    }

    public static final String getHostPart(final String url) {
        final int index;
        if ((index = url.indexOf('/', 8)) < 0) {
            return url;
        }
        return url.substring(0, index);
    }

    public static final String resolveUrl(final String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        final String current = NavigationHistory.getInstance().current();
        if (url.startsWith("/")) {
            return new StringBuffer().append(getHostPart(current)).append(url).toString();
        }
        return new StringBuffer().append(getDirectoryPart(current)).append(url).toString();
    }

    /**
     * Replaces each space with "%20": "a b c" becomes "a%20b%20c".
     */
    public static final String encodeSpaces(String url) {
        int index = url.indexOf(' ');
        StringBuffer sb = null;
        int n = 0;
        if (index >= 0) {
            sb = new StringBuffer(url);
        }
        // n is the negated count of chars added so far, mapping buffer positions back to url
        for (; index + n >= 0; n += 1 - "%20".length(),
                index = url.indexOf(' ', index + n + "%20".length()) - n) {
            sb.deleteCharAt(index);
            sb.insert(index, "%20");
        }
        if (sb != null) {
            url = sb.toString();
        }
        return url;
    }


    static {
        instance = new UrlUtil();
    }
}
