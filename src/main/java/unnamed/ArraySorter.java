package unnamed;

import java.util.Vector;

/**
 * Sorts arrays and vectors of Sortable elements in place, ascending by their compare method.
 * Equal elements keep their order.
 */
public final class ArraySorter {

	private ArraySorter() {
	}

	public static final void sort(Sortable[] items) {
		if (items == null) {
			return;
		}
		for (int i = 1; i < items.length; i++) {
			Sortable item = items[i];
			int j = i - 1;
			for (; j >= 0 && items[j].compare(item) > 0; j--) {
				items[j + 1] = items[j];
			}
			items[j + 1] = item;
		}
	}

	/**
	 * Sorts a vector whose elements are all Sortable.
	 */
	public static final void sort(Vector items) {
		for (int i = 1; i < items.size(); i++) {
			Sortable item = (Sortable) items.elementAt(i);
			int j = i - 1;
			for (; j >= 0 && ((Sortable) items.elementAt(j)).compare(item) > 0; j--) {
				items.setElementAt(items.elementAt(j), j + 1);
			}
			items.setElementAt(item, j + 1);
		}
	}

	/**
	 * Puts the search categories in the order of their (translated) sort keys.
	 */
	public static final void sortCategories(NamedKey[] categories) {
		sort(categories);
	}
}
