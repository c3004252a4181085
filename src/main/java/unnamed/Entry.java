package unnamed;

/**
 * Model of a ListPicker: the list's title, its entries (Strings) and the index chosen with Select.
 */
public final class Entry {
	public String title;
	public ObjectList commands;
	public int selected;
}
