package unnamed;

public final class LabelledEntry extends Landmark {
    /**
     * Shared by every instance and cleared on each describe call. For example, name "A,B" with
     * value "5" gives "A, 5".
     */
    private static StringBuffer buffer = new StringBuffer();
public final String getTitle() {
        return this.name;
    }
/* name up to the first comma, followed by the value */
public final String describe() {
        buffer.setLength(0);
        if (name.indexOf(',') != -1) {
            buffer.append(name.substring(0, name.indexOf(',')));
        } else buffer.append(name);
        buffer.append(", ");
        buffer.append(city);
        return buffer.toString();
    }
public LabelledEntry(String aKey, String aName, String aValue, int x, int y) {
        super(aKey, aName, aValue, x, y);
    }
}
