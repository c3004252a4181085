package unnamed;

/**
 * A plain place from a search reply (search_item_type 0).
 */
public final class PlaceItem extends SearchItem {

	public PlaceItem(String name, String subtitle, String city, int lat, int lon) {
		super(name, subtitle, city, lat, lon);
	}
}
