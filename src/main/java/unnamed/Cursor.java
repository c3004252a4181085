/*
 * Holds one point (latitude, longitude, a short flag value, a timestamp, and an optional name and
 * text) and writes or reads it as a fixed sequence of fields on data streams. readFields must take
 * the fields in exactly the order writeFields produces them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Cursor implements ListItemInfo {

	public int latitude;

	public int longitude;

	public short flags;

	public long timestamp;

	private String name;

	private String text;

	public Cursor() {
	}

	public Cursor(String name, String comment, int latitude, int longitude, short type) {
		this.name = name;
		this.text = comment;
		this.latitude = latitude;
		this.longitude = longitude;
		this.flags = type;
		// Only this constructor stamps the current time. The other full constructor takes the
		// timestamp as given and leaves name and text null.
		this.timestamp = System.currentTimeMillis();
	}

	public Cursor(int latitude, int longitude, short type, long timestamp) {
		this.timestamp = timestamp;
		this.latitude = latitude;
		this.longitude = longitude;
		this.flags = type;
	}

	public final String getSubtitle() {
		return this.text;
	}

	/**
	 * getHeight and getWidth return latitude and longitude, not sizes.
	 */
	public final int getHeight() {
		return this.latitude;
	}

	public final int getWidth() {
		return this.longitude;
	}

	public final String getTitle() {
		return name;
	}

	public final int getLatitude() {
		return this.latitude;
	}

	public final int getLongitude() {
		return this.longitude;
	}

	/**
	 * Equality uses only latitude and longitude. Name, text, flags and timestamp are ignored.
	 */
	public final boolean equals(Object o) {
		if (o instanceof Cursor) {
			if (((Cursor) o).latitude == this.latitude && ((Cursor) o).longitude == this.longitude) {
				return true;
			}
		}
		return false;
	}

	public final void readFields(DataInputStream input) throws IOException {
		this.name = input.readUTF();
		// writeFields stores null as an empty string, so an empty name or text comes back as null.
		// A stored empty name cannot be told apart from a missing one.
		if (name.length() == 0) {
			this.name = null;
		}
		this.text = input.readUTF();
		if (text.length() == 0) {
			this.text = null;
		}
		this.latitude = input.readInt();
		this.longitude = input.readInt();
		this.flags = input.readShort();
		this.timestamp = input.readLong();
	}

	public final void writeFields(DataOutputStream output) throws IOException {
		if (this.name != null) {
			output.writeUTF(name);
		} else {
			output.writeUTF("");
		}
		if (this.text != null) {
			output.writeUTF(text);
		} else {
			output.writeUTF("");
		}
		output.writeInt(this.latitude);
		output.writeInt(this.longitude);
		output.writeShort(this.flags);
		output.writeLong(this.timestamp);
	}

}
