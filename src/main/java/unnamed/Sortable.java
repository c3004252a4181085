package unnamed;

/**
 * An element that ArraySorter can order: compare returns a negative number, zero or a positive
 * number when this element sorts before, with or after the other one.
 */
public interface Sortable {
	public int compare(Object other);
}
