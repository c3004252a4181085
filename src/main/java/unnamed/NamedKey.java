/*
 * Pairs a display name with a sort key and orders instances by plain String comparison of their
 * sort keys only.
 */
package unnamed;

public final class NamedKey implements Sortable {
    
    public final String sortKey;
    public final String displayName;

    public NamedKey(final String displayName, final String sortKey) {
        super();
        this.displayName = displayName;
        this.sortKey = sortKey;
    }

    public final int compare(final Object o) {
        return this.sortKey.compareTo(((NamedKey) o).sortKey);
    }
}
