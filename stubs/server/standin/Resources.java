/*
 * Part of the server stand-in. Stands in for the resource server (java-res-eu...: install-time image
 * tables, string table, city data) and for the map renderer behind <server>/Map.png|Map.dat (tile
 * images and route geometry). Layouts as the client reads them (ResourceLoader, MeshData,
 * TileLoader/MapLoader); see /work/shared/gaps/protocol.md sections 3 and 4.
 */
package server.standin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** Builds the bytes of the resources and map images the client fetches with GET. */
final class Resources {

    /** Number of texts the client reads from strings_<locale> (ResourceLoader.loadTexts). */
    static final int TEXT_COUNT = 456;

    private final Places data;

    Resources(Places data) {
        this.data = data;
    }

    /**
     * Image table: 4 bytes (the image count), then per image int id, int length, PNG bytes;
     * ids 0..count-1 without gaps (ResourceLoader.parseImageTable).
     */
    static byte[] imageTable(int count, int size) throws IOException {
        return imageTable(count, size, -1);
    }

    /**
     * As above; image stripId is a strip of four 32x30 frames instead (icon 18, the map's busy
     * animation, which the client cuts into frames of that size).
     */
    static byte[] imageTable(int count, int size, int stripId) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(count);
        for (int id = 0; id < count; ++id) {
            byte[] png = id == stripId ? placeholder(4 * 32, 30) : placeholder(size, size);
            out.writeInt(id);
            out.writeInt(png.length);
            out.write(png);
        }
        out.flush();
        return bytes.toByteArray();
    }

    /** A blank image: light grey with a darker border. */
    static byte[] placeholder(int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xDDDDDD));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0x888888));
        g.drawRect(0, 0, w - 1, h - 1);
        g.dispose();
        return png(img);
    }

    /** 456 modified-UTF-8 strings, each naming its own index: T0, T1 ... T455. */
    static byte[] strings() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < TEXT_COUNT; ++i) {
            out.writeUTF("T" + i);
        }
        out.flush();
        return bytes.toByteArray();
    }

    /**
     * City data (the client stores it without reading it): int count, then per city UTF name,
     * UTF country, int lat, int lon (mean position of the city's places).
     */
    byte[] cities() throws IOException {
        Map<String, long[]> sums = new LinkedHashMap<String, long[]>();
        Map<String, String> countryOf = new LinkedHashMap<String, String>();
        for (Places.Place p : data.places) {
            String key = p.city + "\t" + p.country;
            long[] s = sums.get(key);
            if (s == null) {
                sums.put(key, s = new long[3]);
                countryOf.put(key, p.countryName(data));
            }
            s[0] += p.lat;
            s[1] += p.lon;
            s[2]++;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(sums.size());
        for (Map.Entry<String, long[]> e : sums.entrySet()) {
            long[] s = e.getValue();
            out.writeUTF(e.getKey().substring(0, e.getKey().indexOf('\t')));
            out.writeUTF(countryOf.get(e.getKey()));
            out.writeInt((int) (s[0] / s[2]));
            out.writeInt((int) (s[1] / s[2]));
        }
        out.flush();
        return bytes.toByteArray();
    }

    /**
     * A tile: w x h image of the box south..north (lat) x west..east (lon), linear in both, north
     * up: background, a grid of quarter-box lines, and each place as a dot.
     */
    byte[] tile(int w, int h, int south, int north, int west, int east) throws IOException {
        w = Math.max(1, Math.min(w, 2048));
        h = Math.max(1, Math.min(h, 2048));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2EFE9));
        g.fillRect(0, 0, w, h);
        long latSpan = (long) north - south;
        long lonSpan = (long) east - west;
        if (latSpan > 0 && lonSpan > 0) {
            g.setColor(new Color(0xCFCAC0));
            g.setStroke(new BasicStroke(1f));
            // Lines at multiples of a quarter of the box, so neighbouring tiles join up.
            long latStep = Math.max(1, latSpan / 4);
            for (long v = floorTo(south, latStep); v <= north; v += latStep) {
                if (v >= south) {
                    int y = y(v, south, latSpan, h);
                    g.drawLine(0, y, w, y);
                }
            }
            long lonStep = Math.max(1, lonSpan / 4);
            for (long v = floorTo(west, lonStep); v <= east; v += lonStep) {
                if (v >= west) {
                    int x = x(v, west, lonSpan, w);
                    g.drawLine(x, 0, x, h);
                }
            }
            for (Places.Place p : data.places) {
                if (p.lat < south || p.lat > north || p.lon < west || p.lon > east) {
                    continue;
                }
                int x = x(p.lon, west, lonSpan, w);
                int y = y(p.lat, south, latSpan, h);
                g.setColor("person".equals(p.kind) ? new Color(0xE07000)
                        : "company".equals(p.kind) ? new Color(0x2E8B2E) : new Color(0x2F5FD0));
                g.fillOval(x - 3, y - 3, 7, 7);
                g.setColor(new Color(0x333333));
                g.drawOval(x - 3, y - 3, 7, 7);
            }
        }
        g.dispose();
        return png(img);
    }

    private static long floorTo(long v, long step) {
        return Math.floorDiv(v, step) * step;
    }

    private static int x(long lon, long west, long span, int w) {
        return (int) ((lon - west) * w / span);
    }

    /** As the client places points on a tile (MapController.computeTarget): h at the south edge. */
    private static int y(long lat, long south, long span, int h) {
        return Math.min(h - 1, h - (int) ((lat - south) * h / span));
    }

    /**
     * Route geometry in the MeshData layout: 4 ignored bytes, record count, strip point total
     * (0: no strips), then records {short type, short length, length x (int lat, int lon)}:
     * 100 = the route polyline, 237 = start point, 238 = end point.
     */
    static byte[] mesh(int[][] points) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeInt(3);
        out.writeInt(0);
        out.writeShort(100);
        out.writeShort(points.length);
        for (int[] p : points) {
            out.writeInt(p[0]);
            out.writeInt(p[1]);
        }
        out.writeShort(237);
        out.writeShort(1);
        out.writeInt(points[0][0]);
        out.writeInt(points[0][1]);
        out.writeShort(238);
        out.writeShort(1);
        out.writeInt(points[points.length - 1][0]);
        out.writeInt(points[points.length - 1][1]);
        out.flush();
        return bytes.toByteArray();
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
