package unnamed;

/**
 * Model of a ListPicker: the list's title, its entries (Strings) and the index chosen with Select.
 */
public final class Entry {
	public String title;
	public CommandSet commands;
	public int selected;
}
