package unnamed;

public final class LabelledEntry extends Landmark {
    /**
     * Shared by every instance and cleared on each describe call. For example, name "A,B" with
     * city "5" gives "A, 5".
     */
    private static StringBuffer buffer = new StringBuffer();
public final String getTitle() {
        return this.name;
    }
/* name up to the first comma, followed by the city */
public final String describe() {
        buffer.setLength(0);
        if (name.indexOf(',') != -1) {
            buffer.append(name.substring(0, name.indexOf(',')));
        } else buffer.append(name);
        buffer.append(", ");
        buffer.append(city);
        return buffer.toString();
    }
public LabelledEntry(String name, String subtitle, String city, int lat, int lon) {
        super(name, subtitle, city, lat, lon);
    }
}
