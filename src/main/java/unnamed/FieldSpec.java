/*
 * Defines no instance fields: the five-argument constructor delegates with position 0, sizes -1
 * and flags 0, then throws IllegalArgumentException unless kind is 29, while the full constructor
 * stores none of its arguments.
 */
package unnamed;

public final class FieldSpec {

    private static final String prefix = new StringBuffer().append(" ").append(AppState.getInstance().strings.getText((short) 264)).toString();

    static {
        prefix.substring(2);
    }

    public FieldSpec(int kind, String name, String value, boolean required, Rect bounds) {
        this(kind, name, 0, 0, value, -1, -1, required, bounds, 0, 0);
        if (kind != 29) {
            throw new IllegalArgumentException();
        }
    }

    public FieldSpec(int kind, String name, int x, int y, String value, int width, int height, boolean required, Rect bounds, int flags, int extra) {

        "MISSING".equals(value);
    }
}
