/*
 * Server stand-in: replaces, for local runs, the map guide's servers that cannot be had here -
 * the XML transaction server (http://xml-je-1-earth-eu.services.routeserver.example:12211|80/xmlfile),
 * its map renderer (/Map.png, /Map.dat) and icon files, the install resource server
 * (http://java-res-eu.services.routeserver.example/je-1-earth-eu/...) and the web info pages
 * (.../show_info.php). It is not part of the app.
 *
 * It listens on a loopback port and is reached through the JVM's HTTP proxy setting of the app
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so requests arrive with absolute URIs and
 * are routed on host and path; origin-form requests are routed on the Host header.
 *
 * Usage: java -cp <classes> server.standin.MapServerStandIn [port [data file [mail log]]]
 * defaults: 18080 stubs/server/places.txt target/standin-mail.log
 */
package server.standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** The HTTP side of the stand-in: accepts connections, parses requests and routes them. */
public final class MapServerStandIn {

    /** A parsed request. */
    static final class Request {
        String method, host, path, query = "", target;
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        final Map<String, String> params = new LinkedHashMap<String, String>();
        byte[] body = new byte[0];

        String param(String name) {
            return params.get(name);
        }
    }

    /** A reply: always sent as 200 unless status is set, always with Content-Length. */
    static final class Reply {
        int status = 200;
        String type;
        byte[] body;

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }

        static Reply notFound(String what) {
            Reply r = new Reply("text/plain; charset=UTF-8", utf8("not found: " + what + "\n"));
            r.status = 404;
            return r;
        }
    }

    private final Resources resources;
    private final Transactions transactions;
    private final WebInfo web;
    private final byte[][] imageTables = new byte[3][];

    MapServerStandIn(Places places, String mailLog) throws IOException {
        resources = new Resources(places);
        transactions = new Transactions(places, mailLog);
        web = new WebInfo(places);
        imageTables[0] = Resources.imageTable(33, 16);  // turn icons: the 33 turn codes 0..32
        imageTables[1] = Resources.imageTable(16, 24);  // map images: markers, compass states 0..15
        imageTables[2] = Resources.imageTable(32, 60, 18);  // icons: menu and status icons 0..31, 18 the busy strip
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        String dataFile = args.length > 1 ? args[1] : "stubs/server/places.txt";
        String mailLog = args.length > 2 ? args[2] : "target/standin-mail.log";
        Places places = new Places(dataFile);
        MapServerStandIn server = new MapServerStandIn(places, mailLog);
        ServerSocket socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        log("listening on 127.0.0.1:" + port + ", " + places.places.size() + " places from "
                + dataFile + ", mail log " + mailLog);
        while (true) {
            final Socket s = socket.accept();
            Thread t = new Thread(() -> server.serve(s), "standin-" + s.getPort());
            t.setDaemon(true);
            t.start();
        }
    }

    /** Serves one connection: keep-alive, requests answered in order (pipelining works). */
    private void serve(Socket s) {
        try {
            s.setSoTimeout(120000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            while (true) {
                Request req = read(in);
                if (req == null) {
                    break;
                }
                Reply reply;
                try {
                    reply = route(req);
                } catch (Exception e) {
                    log("error on " + req.method + " " + req.target + ": " + e);
                    e.printStackTrace();
                    reply = new Reply("text/plain; charset=UTF-8", utf8("stand-in error: " + e + "\n"));
                    reply.status = 500;
                }
                String conn = req.headers.get("connection");
                boolean close = conn != null && conn.equalsIgnoreCase("close");
                write(out, req, reply, close);
                log(req.method + " " + req.host + req.path + (req.query.length() != 0 ? "?" + req.query : "")
                        + " -> " + reply.status + " " + reply.type + " " + reply.body.length);
                if (close) {
                    break;
                }
            }
        } catch (IOException e) {
            // connection dropped or timed out
        } finally {
            try {
                s.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    /** Routes on host and path. */
    private Reply route(Request req) throws IOException {
        String host = req.host.toLowerCase(Locale.ROOT);
        int colon = host.indexOf(':');
        if (colon >= 0) {
            host = host.substring(0, colon);
        }
        String path = req.path;
        while (path.contains("//")) {
            path = path.replace("//", "/");
        }
        String name = path.substring(path.lastIndexOf('/') + 1);

        // Install resources: java-res-<region>.services.routeserver.example/<product>/...
        if (host.startsWith("java-res-")) {
            if (path.endsWith("/images/22/itiimages_16x")) {
                return new Reply("application/octet-stream", imageTables[0]);
            }
            if (path.endsWith("/images/22/mapimages")) {
                return new Reply("application/octet-stream", imageTables[1]);
            }
            if (path.endsWith("/images/22/iconimages_60x")) {
                return new Reply("application/octet-stream", imageTables[2]);
            }
            if (path.contains("/strings/38/strings_")) {
                return new Reply("application/octet-stream", Resources.strings());
            }
            if (path.contains("/city_data/1/cities_")) {
                return new Reply("application/octet-stream", resources.cities());
            }
            if (name.endsWith(".png")) {
                // Any other .png on the install resource host gets the same 16x16 placeholder
                // image whatever its name, so the bytes served never depend on which file was
                // asked for.
                return new Reply("image/png", Resources.placeholder(16, 16));
            }
            return Reply.notFound(path);
        }

        boolean mainPage = host.equals("startpage") && path.equals("/");
        String user = req.param("u");
        // The browser's main page asked for with no user (before activation): the user terms page,
        // as at the start, and nothing past the licence check.
        if (mainPage && (user == null || user.length() == 0)) {
            return new Reply("text/html; charset=UTF-8", web.startupPage("user_terms_page"));
        }
        // Web info pages (services-1-eu.maps.example, startpage, ...) and the browser's main page (startpage/).
        if (name.equals("show_info.php") || mainPage) {
            return new Reply("text/html; charset=UTF-8", web.page(req));
        }
        if (path.startsWith("/startup/") && name.endsWith(".php")) {
            return new Reply("text/html; charset=UTF-8", web.startupPage(name.substring(0, name.indexOf('.'))));
        }

        // XML server and its map renderer and files.
        if (path.equals("/xmlfile") && req.method.equals("POST")) {
            return new Reply("text/xml; charset=UTF-8", transactions.handle(req));
        }
        if (name.equals("Map.png") || name.equals("Map.dat") || name.equals("Map.gif")) {
            return map(req);
        }
        if (name.endsWith(".png") && req.method.equals("GET")) {
            // ext-service icons (<server>/<name>) and other icon files
            return new Reply("image/png", Resources.placeholder(16, 16));
        }
        return Reply.notFound(req.host + path);
    }

    /** Route geometry when r= names a route, else a tile image (PNG for .png and .dat alike). */
    private Reply map(Request req) throws IOException {
        String route = req.param("r");
        if (route != null || req.param("simplemap") != null) {
            byte[] mesh = transactions.routeMesh(route);
            return mesh == null ? Reply.notFound("route " + route) : new Reply("application/octet-stream", mesh);
        }
        // Tile size falls back to 300x300 and the corners fall back to 0 when a parameter is
        // absent or not a number; values are parsed as long and then cut to int, so no real map
        // data stands behind them.
        int w = intParam(req, "w", 300);
        int h = intParam(req, "h", 300);
        int lla = intParam(req, "lla", 0);
        int ula = intParam(req, "ula", 0);
        int llo = intParam(req, "llo", 0);
        int ulo = intParam(req, "ulo", 0);
        return new Reply("image/png", resources.tile(w, h, Math.min(lla, ula), Math.max(lla, ula),
                Math.min(llo, ulo), Math.max(llo, ulo)));
    }

    private static int intParam(Request req, String name, int def) {
        try {
            return req.param(name) == null ? def : (int) Long.parseLong(req.param(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    //-- HTTP

    private static Request read(InputStream in) throws IOException {
        String line;
        do {
            line = readLine(in);
            if (line == null) {
                return null;
            }
        } while (line.length() == 0);
        String[] parts = line.split(" ");
        if (parts.length < 2) {
            throw new IOException("bad request line: " + line);
        }
        Request req = new Request();
        req.method = parts[0].toUpperCase(Locale.ROOT);
        req.target = parts[1];
        while ((line = readLine(in)) != null && line.length() != 0) {
            int c = line.indexOf(':');
            if (c > 0) {
                req.headers.put(line.substring(0, c).trim().toLowerCase(Locale.ROOT), line.substring(c + 1).trim());
            }
        }
        String target = req.target;
        if (target.regionMatches(true, 0, "http://", 0, 7)) {
            int slash = target.indexOf('/', 7);
            req.host = slash < 0 ? target.substring(7) : target.substring(7, slash);
            target = slash < 0 ? "/" : target.substring(slash);
        } else {
            req.host = req.headers.containsKey("host") ? req.headers.get("host") : "";
        }
        int q = target.indexOf('?');
        req.path = q < 0 ? target : target.substring(0, q);
        if (q >= 0) {
            req.query = target.substring(q + 1);
            for (String pair : req.query.split("&")) {
                int e = pair.indexOf('=');
                if (pair.length() != 0) {
                    req.params.put(decode(e < 0 ? pair : pair.substring(0, e)), e < 0 ? "" : decode(pair.substring(e + 1)));
                }
            }
        }
        String length = req.headers.get("content-length");
        String te = req.headers.get("transfer-encoding");
        if (te != null && te.toLowerCase(Locale.ROOT).contains("chunked")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int size;
            while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) != 0) {
                body.write(readFully(in, size));
                readLine(in);
            }
            while ((line = readLine(in)) != null && line.length() != 0) {
                // trailers
            }
            req.body = body.toByteArray();
        } else if (length != null) {
            req.body = readFully(in, Integer.parseInt(length.trim()));
        }
        return req;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) {
                throw new IOException("body cut short");
            }
            off += r;
        }
        return b;
    }

    /** A header line without its CR LF; null at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                b.write(c);
            }
        }
        if (c == -1 && b.size() == 0) {
            return null;
        }
        return b.toString("ISO-8859-1");
    }

    private static void write(OutputStream out, Request req, Reply reply, boolean close) throws IOException {
        StringBuilder h = new StringBuilder();
        // Any status other than 200 and 404, such as the 500 that serve sets on an exception, goes
        // out with the reason phrase Error.
        h.append("HTTP/1.1 ").append(reply.status).append(reply.status == 200 ? " OK" : reply.status == 404 ? " Not Found" : " Error").append("\r\n");
        h.append("Content-Type: ").append(reply.type).append("\r\n");
        h.append("Content-Length: ").append(reply.body.length).append("\r\n");
        h.append("Cache-Control: no-cache\r\n");
        h.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
        out.write(h.toString().getBytes("ISO-8859-1"));
        if (!req.method.equals("HEAD")) {
            out.write(reply.body);
        }
        out.flush();
    }

    static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized void log(String s) {
        System.out.println(new java.text.SimpleDateFormat("HH:mm:ss.SSS").format(new java.util.Date()) + " " + s);
        System.out.flush();
    }
}
