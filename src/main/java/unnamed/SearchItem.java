package unnamed;

/**
 * Base of a place found by a search (search_item): name, a detail line, the city and its position
 * (lat, lon; both 0 when the server gave none).
 */
public abstract class SearchItem implements ListItemInfo {

	public String name;
	public String subtitle;
	public String city;
	public int lat;
	public int lon;

	public SearchItem(String name, String subtitle, String city, int lat, int lon) {
		this.name = name;
		this.subtitle = subtitle;
		this.city = city;
		this.lat = lat;
		this.lon = lon;
	}

	public String getName() {
		return this.name;
	}

	public String getDetails() {
		return this.subtitle;
	}

	public String getDisplayName() {
		return this.name;
	}

	public String getTitle() {
		return getDisplayName();
	}

	public String getSubtitle() {
		return this.subtitle;
	}

	public final int getHeight() {
		return this.lat;
	}

	public final int getWidth() {
		return this.lon;
	}

	public final int getLatitude() {
		return this.lat;
	}

	public final int getLongitude() {
		return this.lon;
	}

	/**
	 * Only a place with a position can be a route end, be shown on the map or be saved.
	 */
	public final boolean hasPosition() {
		return (this.lat | this.lon) != 0;
	}
}
