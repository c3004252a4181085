/*
 * A Landmark whose display name keeps the part of its name before the first comma, then adds the
 * city.
 */
package unnamed;

public final class StreetItem extends Landmark {

	private static StringBuffer buffer = new StringBuffer();

	public StreetItem(String name, String subtitle, String city, int lat, int lon) {
		super(name, subtitle, city, lat, lon);
	}

	public final String getName() {
		return this.name;
	}

	public final String getDisplayName() {
		buffer.setLength(0);
		// Name "Elm St, 4" with city "Lund" gives "Elm St, Lund".
		if (this.name.indexOf(',') != -1) {
			buffer.append(this.name.substring(0, this.name.indexOf(',')));
		} else {
			buffer.append(this.name);
		}
		buffer.append(", ").append(this.city);
		return buffer.toString();
	}

}
