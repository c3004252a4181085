/*
 * Part of the server stand-in (stands in for the map guide server's routing maths): conversions
 * between the client's integer coordinate units and degrees, and distances.
 */
package server.standin;

/** 1 unit = 360/2^32 degrees, as the client counts (UrlRouter: deg * 11930465). */
final class Geo {
    static final double UNITS_PER_DEGREE = 4294967296.0 / 360.0;
    private static final double EARTH_RADIUS = 6371000.0;

    private Geo() {
    }

    static double degrees(int units) {
        return units / UNITS_PER_DEGREE;
    }

    static int units(double degrees) {
        return (int) Math.round(degrees * UNITS_PER_DEGREE);
    }

    /** Great-circle distance in metres. */
    static double metres(int lat1, int lon1, int lat2, int lon2) {
        double p1 = Math.toRadians(degrees(lat1));
        double p2 = Math.toRadians(degrees(lat2));
        double dp = p2 - p1;
        double dl = Math.toRadians(degrees(lon2) - degrees(lon1));
        double a = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** "49.58000 N, 8.90000 E" */
    static String text(int lat, int lon) {
        double la = degrees(lat);
        double lo = degrees(lon);
        return String.format(java.util.Locale.ROOT, "%.5f %s, %.5f %s",
                Math.abs(la), la < 0 ? "S" : "N", Math.abs(lo), lo < 0 ? "W" : "E");
    }
}
