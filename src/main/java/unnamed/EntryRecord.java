package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One favourite as kept in RMS "favorites". syncState 0 is a local entry not yet on the server,
 * 1 an entry the server knows (id), 2 the marker of an entry deleted locally (only syncState and
 * id are stored then).
 */
public final class EntryRecord implements ListItemInfo, Sortable {

	public byte syncState;
	public int id;
	public int recordId;
	public String name;
	public String details;
	public int x;
	public int y;
	public String[][] photos;

	public EntryRecord(int recordId) {
		this.recordId = recordId;
	}

	public EntryRecord(byte syncState, int id, String name, String details, int lat, int lon, String[][] photos) {
		this.syncState = syncState;
		this.id = id;
		this.name = name;
		this.details = details;
		this.x = lat;
		this.y = lon;
		this.photos = photos;
	}

	public final String getTitle() {
		return this.name;
	}

	public final String getSubtitle() {
		return this.details;
	}

	public final int getHeight() {
		return this.x;
	}

	public final int getWidth() {
		return this.y;
	}

	public final int getLatitude() {
		return this.x;
	}

	public final int getLongitude() {
		return this.y;
	}

	/**
	 * Orders favourites by name.
	 */
	public final int compare(Object other) {
		return this.name.compareTo(((EntryRecord) other).name);
	}

	/**
	 * Reads the fields in the order writeTo writes them, starting with the sync state byte.
	 */
	public final void readFrom(DataInputStream in) throws IOException {
		this.syncState = in.readByte();
		this.id = in.readInt();
		this.name = in.readUTF();
		this.details = in.readUTF();
		this.x = in.readInt();
		this.y = in.readInt();
		int count = in.readInt();
		this.photos = count < 0 ? null : new String[count][];
		for (int i = 0; i < count; i++) {
			this.photos[i] = new String[in.readInt()];
			for (int j = 0; j < this.photos[i].length; j++) {
				this.photos[i][j] = in.readUTF();
			}
		}
	}

	public final void writeTo(DataOutputStream out) throws IOException {
		out.writeByte(this.syncState);
		out.writeInt(this.id);
		out.writeUTF(this.name != null ? this.name : "");
		out.writeUTF(this.details != null ? this.details : "");
		out.writeInt(this.x);
		out.writeInt(this.y);
		if (this.photos == null) {
			out.writeInt(-1);
			return;
		}
		out.writeInt(this.photos.length);
		for (int i = 0; i < this.photos.length; i++) {
			out.writeInt(this.photos[i].length);
			for (int j = 0; j < this.photos[i].length; j++) {
				out.writeUTF(this.photos[i][j]);
			}
		}
	}
}
