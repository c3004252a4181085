package unnamed;

/**
 * Model of a ListPicker: the list's title, its entries (Strings) and the index chosen with Select.
 */
public final class ListPickerModel {
	public String title;
	public ObjectList entries;
	public int selected;
}
