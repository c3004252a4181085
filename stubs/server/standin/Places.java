/*
 * Stand-in for the map guide server's place database (search index, POI details, top regions and
 * ext-service definitions). Reads the stand-in's data file (stubs/server/places.txt); nothing here
 * is part of the app.
 */
package server.standin;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

/** The places, countries and services of the data file, with searches over them. */
final class Places {

    /** One place line of the data file. */
    static final class Place {
        String id, kind, category, name, street, city, district, phone;
        int country, lat, lon;

        String countryName(Places p) {
            Country c = p.countries.get(country);
            return c == null ? "" : c.name;
        }

        /** "street, city" as the result lists show under the name. */
        String locationName() {
            return street + ", " + city;
        }
    }

    static final class Country {
        int id;
        String name;
    }

    /** One field of an ext-service form. */
    static final class Field {
        int id;
        String type, req, role, label;
    }

    static final class Service {
        int id;
        String colour, icon, kind, title;
        List<Field> fields = new ArrayList<Field>();
    }

    /** A city (search area) with its country, as search_area_list offers it. */
    static final class Area {
        String id, city;
        int country;
    }

    final List<Place> places = new ArrayList<Place>();
    final Map<Integer, Country> countries = new LinkedHashMap<Integer, Country>();
    final List<Service> services = new ArrayList<Service>();
    final List<Area> areas = new ArrayList<Area>();
    final List<String> categories = new ArrayList<String>();

    Places(String path) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
        try {
            String line;
            int n = 0;
            while ((line = r.readLine()) != null) {
                ++n;
                if (line.trim().length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\t");
                try {
                    if (f[0].equals("country")) {
                        Country c = new Country();
                        c.id = Integer.parseInt(f[1]);
                        c.name = f[2];
                        countries.put(c.id, c);
                    } else if (f[0].equals("service")) {
                        Service s = new Service();
                        s.id = Integer.parseInt(f[1]);
                        s.colour = f[2];
                        s.icon = f[3];
                        s.kind = f[4];
                        s.title = f[5];
                        for (String spec : f[6].split(";")) {
                            String[] g = spec.split(":", 5);
                            Field fd = new Field();
                            fd.id = Integer.parseInt(g[0]);
                            fd.type = g[1];
                            fd.req = g[2];
                            fd.role = g[3];
                            fd.label = g[4];
                            s.fields.add(fd);
                        }
                        services.add(s);
                    } else if (f[0].equals("place")) {
                        Place p = new Place();
                        p.id = f[1];
                        p.kind = f[2];
                        p.category = dash(f[3]);
                        p.name = f[4];
                        p.street = f[5];
                        p.city = f[6];
                        p.district = f[7];
                        p.country = Integer.parseInt(f[8]);
                        p.lat = Integer.parseInt(f[9]);
                        p.lon = Integer.parseInt(f[10]);
                        p.phone = dash(f[11]);
                        places.add(p);
                        if (p.category.length() != 0 && !categories.contains(p.category)) {
                            categories.add(p.category);
                        }
                        if (findArea(p.city, p.country) == null) {
                            Area a = new Area();
                            a.id = "A" + (areas.size() + 1);
                            a.city = p.city;
                            a.country = p.country;
                            areas.add(a);
                        }
                    }
                } catch (RuntimeException e) {
                    throw new IOException(path + ":" + n + ": bad line: " + line);
                }
            }
        } finally {
            r.close();
        }
    }

    private static String dash(String s) {
        return "-".equals(s) ? "" : s;
    }

    Area findArea(String city, int country) {
        for (Area a : areas) {
            if (a.city.equals(city) && a.country == country) {
                return a;
            }
        }
        return null;
    }

    Area areaById(String id) {
        for (Area a : areas) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    Place byId(String id) {
        for (Place p : places) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** Country by id, or by name (case-insensitive); null if none. */
    Country country(String key) {
        if (key == null || key.trim().length() == 0) {
            return null;
        }
        key = key.trim();
        for (Country c : countries.values()) {
            if (String.valueOf(c.id).equals(key) || c.name.equalsIgnoreCase(key)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Areas whose city name contains the query, in the given country (0 = any). An empty query
     * gives no area restriction (null).
     */
    List<Area> matchAreas(String query, int country) {
        if (query == null || query.trim().length() == 0) {
            return null;
        }
        String q = norm(query);
        List<Area> exact = new ArrayList<Area>();
        List<Area> found = new ArrayList<Area>();
        for (Area a : areas) {
            if (country != 0 && a.country != country) {
                continue;
            }
            if (norm(a.city).equals(q)) {
                exact.add(a);
            } else if (norm(a.city).contains(q)) {
                found.add(a);
            }
        }
        // A full city name picks that city even when longer names contain it.
        return exact.isEmpty() ? found : exact;
    }

    /** The place nearest to the point, or null when there are no places. */
    Place nearest(int lat, int lon) {
        Place best = null;
        double bestD = 0;
        for (Place p : places) {
            double d = Geo.metres(lat, lon, p.lat, p.lon);
            if (best == null || d < bestD) {
                best = p;
                bestD = d;
            }
        }
        return best;
    }

    /** Case-insensitive text without surrounding blanks. */
    static String norm(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }

    /** True when every blank-separated word of the query occurs in the text. */
    static boolean words(String text, String query) {
        String t = norm(text);
        for (String w : norm(query).split("\\s+")) {
            if (w.length() != 0 && !t.contains(w)) {
                return false;
            }
        }
        return true;
    }

    /** Digits and '+' only, so "+49 6221 555" matches "+496221555". */
    static String digits(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; s != null && i < s.length(); ++i) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                b.append(c);
            }
        }
        return b.toString();
    }

    /** A checksum of the given text, used as crc of top regions and services. */
    static String crc(String s) {
        CRC32 c = new CRC32();
        try {
            c.update(s.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Long.toHexString(c.getValue());
    }
}
