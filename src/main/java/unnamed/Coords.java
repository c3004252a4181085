package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Font;

/**
 * Coordinate conversions and the number, time, speed and distance texts shown for positions.
 * Coordinates are MC2 units: 2^32 units make 360 degrees.
 */
public final class Coords {

	/** Radians per MC2 unit (2 pi / 2^32). */
	private static final double RADIANS_PER_UNIT = 1.4629180792671596E-9;

	private static final double EARTH_RADIUS = 6371000.0;

	/** MC2 units to radians. */
	public static final double toRadians(int units) {
		return units * RADIANS_PER_UNIT;
	}

	/** Radians to MC2 units, rounded. */
	public static final int fromRadians(double radians) {
		return (int) Math.floor(radians / RADIANS_PER_UNIT + 0.5);
	}

	/**
	 * Distance in metres between (x1, y1) and (x2, y2), x being the longitude and y the latitude,
	 * on a flat projection around their mean latitude.
	 */
	public static final long distance(int x1, int y1, int x2, int y2) {
		double dy = toRadians(y2 - y1);
		double dx = toRadians(x2 - x1) * Math.cos(toRadians((y1 >> 1) + (y2 >> 1)));
		return (long) (EARTH_RADIUS * Math.sqrt(dx * dx + dy * dy));
	}

	/** Appends the local time of day as HH:MM. */
	public static final void appendTime(long millis, StringBuffer sb) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(millis));
		appendTwoDigits(cal.get(Calendar.HOUR_OF_DAY), sb);
		sb.append(':');
		appendTwoDigits(cal.get(Calendar.MINUTE), sb);
	}

	/**
	 * Appends a speed given in knots: km/h for unit 0 (metric), mph for 1 (EN) and 2 (US).
	 */
	public static final void appendSpeed(int unitIndex, int knots, StringBuffer sb) {
		if (unitIndex == 0) {
			sb.append(knots * 1852 / 1000).append(" km/h");
		} else {
			sb.append(knots * 1151 / 1000).append(" mph");
		}
	}

	/**
	 * Appends a distance in metres: m/km for unit 0 (metric), yd/mi for 1 (EN), ft/mi for 2 (US).
	 * Short distances are whole units, long ones have one decimal below ten.
	 */
	public static final void appendDistance(int unitIndex, int meters, StringBuffer sb) {
		int small;
		int big;
		String smallUnit;
		String bigUnit;
		if (unitIndex == 0) {
			small = meters;
			big = meters;
			smallUnit = " m";
			bigUnit = " km";
		} else {
			// A mile is 1609.344 m, so the tenths of a mile are metres * 10 / 1609.
			big = (int) ((long) meters * 1000 / 1609);
			if (unitIndex == 1) {
				small = (int) ((long) meters * 10936 / 10000);
				smallUnit = " yd";
			} else {
				small = (int) ((long) meters * 32808 / 10000);
				smallUnit = " ft";
			}
			bigUnit = " mi";
		}
		int limit = (unitIndex == 0) ? 1000 : (unitIndex == 1 ? 1760 : 5280);
		if (small < limit) {
			sb.append(small).append(smallUnit);
		} else if (big < 10000) {
			sb.append(big / 1000).append('.').append(big % 1000 / 100).append(bigUnit);
		} else {
			sb.append(big / 1000).append(bigUnit);
		}
	}

	/** Appends a distance in metres, metric. */
	public static final void appendMetricDistance(int meters, StringBuffer sb) {
		appendDistance(0, meters, sb);
	}

	/** Appends the text; null appends nothing. */
	public static final void formatText(String text, StringBuffer sb) {
		if (text != null) {
			sb.append(text);
		}
	}

	/** The text, cut and ended with ".." when it is wider than width in font. */
	public static final String formatText(String text, int width, Font font) {
		if (text == null || font.stringWidth(text) <= width) {
			return text;
		}
		int end = text.length();
		while (end > 0 && font.stringWidth(text.substring(0, end)) + font.stringWidth("..") > width) {
			end--;
		}
		return text.substring(0, end) + "..";
	}

	/** The phone number of an SMS address: "sms://+4912345:16235" gives "+4912345". */
	public static final String formatAddress(String address) {
		if (address == null) {
			return null;
		}
		String s = address.startsWith("sms://") ? address.substring(6) : address;
		int colon = s.indexOf(':');
		return colon < 0 ? s : s.substring(0, colon);
	}

	/** A stored sender label in the form formatAddress gives. */
	public static final String decode(String label) {
		return formatAddress(label);
	}

	private static void appendTwoDigits(int value, StringBuffer sb) {
		if (value < 10) {
			sb.append('0');
		}
		sb.append(value);
	}
}
