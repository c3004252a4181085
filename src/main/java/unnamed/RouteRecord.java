package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class RouteRecord {
	public final ListItemInfo from;
	public final ListItemInfo to;
	public SearchItem fromNode;
	public SearchItem toNode;
	public String name;
	public Rect bounds;
	public String distanceText;
	public String timeText;
	public Vector entries;
	private int sequence;

	public RouteRecord(final ListItemInfo from, final ListItemInfo to) {
		this.from = from;
		this.to = to;
	}

	public final synchronized Enumeration getEntries() {
		if (this.entries == null) {
			return null;
		}
		return this.entries.elements();
	}

	/**
	 * Accepts only a strictly larger number. applyUpdate then applies data only for that latest
	 * number, so replies to older requests are dropped.
	 */
	public final synchronized boolean advanceSequence(final int sequence) {
		if (sequence > this.sequence) {
			this.sequence = sequence;
			return true;
		}
		return false;
	}

	public final synchronized boolean applyUpdate(final int sequence, final String name, final int totalDistance,
			final String totalTime, final String averageSpeed, final String vehicle, final SearchItem fromNode,
			final SearchItem toNode, final Rect bounds, final Vector entries) {
		if (sequence != this.sequence) {
			return false;
		}
		this.name = name;
		// Keeps the last space-separated word, or the whole string when it has no space. totalTime
		// must be non-null.
		this.timeText = totalTime.substring(totalTime.lastIndexOf(' ') + 1);
		this.fromNode = fromNode;
		this.toNode = toNode;
		this.entries = entries;
		this.bounds = bounds;
		final StringBuffer buffer = new StringBuffer();
		final StringBuffer textBuffer = new StringBuffer();
		Coords.appendMetricDistance(totalDistance, buffer);
		this.distanceText = buffer.toString();
		Coords.formatText(averageSpeed, textBuffer);
		textBuffer.toString();
		return true;
	}

	/**
	 * Adds the absolute differences of latitude and longitude and divides by 107374. A total of
	 * 2,000,000,000 gives 18626, which is above 10000 and so true. A null argument gives false.
	 */
	public static final boolean isFarFrom(final NamedPosition position, final NamedPosition other) {
		if (position != null && other != null) {
			if ((Math.abs(position.getLatitude() - other.getLatitude()) + Math.abs(position
					.getLongitude() - other.getLongitude())) / 107374 > 10000) {
				return true;
			}
			return false;
		}
		return false;
	}
}
