/*
 * A search result that can also carry a category, a details table, icon bytes and an image row,
 * which starts at -1. The name, category and table are replaced together by setDetails, and the
 * icon by setIcon. Both setters synchronize on the object and always return true.
 */
package unnamed;

public class Landmark extends SearchItem {

	public String phoneUrl = null;
	public String category;
	public String[][] table;
	public byte[] icon = null;
	public int imageRow = -1;

	public Landmark(String name, String subtitle, String city, int lat, int lon) {
		super(name, subtitle, city, lat, lon);
	}

	public String getName() {
		return this.name;
	}

	public String getDisplayName() {
		if (this.subtitle == null) {
			return this.name;
		}
		// Joins the name and subtitle with a comma, so "Museum" and "Centre" give "Museum,
		// Centre".
		return new StringBuffer().append(this.name).append(", ").append(this.subtitle).toString();
	}

	public final synchronized boolean setIcon(byte[] iconData) {
		this.icon = iconData;
		return true;
	}

	public final synchronized boolean setDetails(String name, String category, String[][] table) {
		this.name = name;
		this.category = category;
		this.table = table;
		return true;
	}

}
