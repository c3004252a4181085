/*
 * Single shared holder of GPS state. startReceiver creates a BluetoothLink given this tracker and
 * starts it. updatePosition stores raw degree, minute and second fields; when hasValidFix passes,
 * it converts them into signed integer coordinates and stamps the time. Thirty-two satellite slots
 * are updated by 1-based channel number, aged in bulk, and read through a rewind-then-advance
 * cursor whose current slot feeds the channel getters.
 */
package unnamed;

public final class GpsTracker {

	private static final GpsTracker instance = new GpsTracker();

	/**
	 * Shared scratch buffer for formatPosition, cleared on each call.
	 */
	private static StringBuffer buffer = new StringBuffer(10);

	/**
	 * -1 and 'X' mean no position has been received; hasValidFix rejects degrees that are not
	 * positive.
	 */
	private int latDeg = -1;
	private int latMin = -1;
	private int latSec = -1;
	private char latHemi = 'X';

	public int lonDeg = -1;
	private int lonMin = -1;
	private int lonSec = -1;
	public char lonHemi = 'X';

	/**
	 * Signed coordinates from computeCoordinate, changed only on a valid fix or by setFixData.
	 */
	public int latitude;
	public int longitude;

	public long timestamp;

	public short course = -1;
	public int speed = -1;
	/**
	 * 32767 means no fix: hasValidFix rejects it and setDilution maps 0 to it.
	 */
	public short dilution = 32767;
	public short fixType = -1;
	public short status = 0;

	public Startable receiver;

	public boolean running;
	public boolean readSatellites = false;

	/**
	 * Slot i holds channel i+1; all 32 slots are created up front, so lookups never see null.
	 */
	public SatelliteChannel[] channels = new SatelliteChannel[32];
	public short channelIndex;
	private SatelliteChannel currentChannel;

	public static final GpsTracker getInstance() {
		return instance;
	}

	private GpsTracker() {
		for (int i = 32; i != 0; i--) {
			channels[i - 1] = new SatelliteChannel();
		}
	}

	/**
	 * Zero is treated as no dilution and stored as the 32767 sentinel.
	 */
	public final void setDilution(short newDilution) {
		if (newDilution != 0) {
			dilution = newDilution;
		} else {
			dilution = 32767;
		}
	}

	public final boolean startReceiver() {
		ResourceLoader strings = AppState.getInstance().strings;
		// An existing receiver is kept and reported as started, without a restart.
		if (receiver == null) {
			try {
				receiver = new BluetoothLink(this);
				receiver.start();
			} catch (SecurityException e) {
				// Each failure clears receiver so a later call can retry, sets status (6 for a
				// security refusal, 5 otherwise) and shows an alert.
				receiver = null;
				status = 6;
				BaseScreen.navigator.showAlert("Error",
						strings.getText((short) 151));
				return false;
			} catch (NoClassDefFoundError e) {
				receiver = null;
				status = 5;
				BaseScreen.navigator.showAlert("Error",
						strings.getText((short) 150));
				return false;
			} catch (Exception e) {
				receiver = null;
				String msg = strings.getText((short) 148);
				status = 5;
				BaseScreen.navigator.showAlert("Error", msg);
				return false;
			}
		}
		return true;
	}

	public final void stopReceiver() {
		if (receiver == null) {
			return;
		}
		receiver.stop();
		receiver = null;

		// Requests a garbage collection once the link reference is dropped.
		System.gc();
	}

	public final boolean isReceiverActive() {
		if (receiver != null) {
			return true;
		}
		return false;
	}

	public final boolean hasValidFix() {
		// The initial -1 degrees, or 0 degrees in both latitude and longitude, fail this check.
		if (receiver != null
				&& dilution != 32767
				&& (latDeg > 0 || lonDeg > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Sums the degree, minute and second terms as a float and truncates to int. 'S' and 'W' negate
	 * the result, and any other hemisphere stays positive. E.g. 1, 0, 0, 'N' gives 11930465, and
	 * 'S' gives -11930465.
	 */
	public static final int computeCoordinate(int deg, int min, int sec,
			char hemi) {
		float coord;

		coord = deg * 1.1930465E7f;
		coord += min * 198841.08f;
		coord += sec * 60 * 3314.018f / 10000f;
		switch (hemi) {
		case 'S':
		case 'W':
			coord *= -1f;
			break;
		}
		return (int) coord;
	}

	public final void setChannelData(int channel, short elevation, short azimuth,
			short snr) {
		// channel is 1-based; a value outside 1 to 32 throws ArrayIndexOutOfBoundsException.
		channels[channel - 1].setInView(elevation, azimuth, snr);
	}

	public final void markChannelUsed(int channel) {
		channels[channel - 1].markUsed();
	}

	public final void ageChannelsInView() {
		short index = 32;
		// Walks the slots from 31 down to 0.
		while (index != 0) {
			channels[--index].ageInView();
		}
	}

	public final void ageChannelsUsed() {
		short index = 32;
		while (index != 0) {
			channels[--index].ageUsed();
		}
	}

	public final void rewindChannels() {
		channelIndex = 0;
	}

	/**
	 * Iterator over channels in view: call rewindChannels first. channelIndex is left past the
	 * returned slot, so the next call continues from there.
	 */
	public final boolean advanceToActiveChannel() {
		while (channelIndex < 32) {
			if (channels[channelIndex].inView) {
				currentChannel = channels[channelIndex++];
				return true;
			}
			channelIndex = (short) (channelIndex + 1);
		}
		return false;
	}

	public final short getChannelElevation() {
		// The channel getters read the slot last returned by advanceToActiveChannel and throw
		// NullPointerException before the first successful advance.
		return currentChannel.elevation;
	}

	public final short getChannelAzimuth() {
		return currentChannel.azimuth;
	}

	public final short getChannelSnr() {
		return currentChannel.snr;
	}

	public final boolean isChannelTracked() {
		return currentChannel.used;
	}

	public final String formatPosition() {
		buffer.setLength(0);
		buffer.append(latDeg);
		buffer.append('°');
		buffer.append(latMin);
		buffer.append('\'');
		// The seconds field is scaled by 60/10000 and truncated, e.g. 5000 prints as 30.
		buffer.append((int) (latSec * 60.0 / 10000.0));
		buffer.append('\"');
		buffer.append(latHemi);
		buffer.append(',');
		buffer.append(' ');
		buffer.append(lonDeg);
		buffer.append('°');
		buffer.append(lonMin);
		buffer.append('\'');
		buffer.append((int) (lonSec * 60.0 / 10000.0));
		buffer.append('\"');
		buffer.append(lonHemi);
		return buffer.toString();
	}

	public final Cursor buildPosition() {
		// Snapshot of the current coordinates and course, with two empty strings.
		return new Cursor("", "", latitude, longitude, course);
	}

	/**
	 * Ignored without a receiver. The raw fields are always stored, but the coordinates,
	 * timestamp, speed and course change only when the fix is valid.
	 */
	public final void updatePosition(int latDegrees, int latMinutes, int latSeconds,
			char latHemisphere, int lonDegrees, int lonMinutes, int lonSeconds,
			char lonHemisphere, short newSpeed, short newCourse) {
		if (receiver == null) {
			return;
		}
		latDeg = latDegrees;
		latMin = latMinutes;
		latSec = latSeconds;
		latHemi = latHemisphere;
		lonDeg = lonDegrees;
		lonMin = lonMinutes;
		lonSec = lonSeconds;
		lonHemi = lonHemisphere;
		// The check uses the degrees stored just above, not the previous ones.
		if (hasValidFix()) {
			timestamp = System.currentTimeMillis();
			latitude = computeCoordinate(latDeg, latMin, latSec, latHemi);
			longitude = computeCoordinate(lonDeg, lonMin, lonSec, lonHemi);
			speed = newSpeed;
			course = newCourse;
		}
	}

	/**
	 * Sets coordinates directly, skipping the fix check and leaving speed and course untouched.
	 */
	public final void setFixData(int lat, int lon, long time) {
		latitude = lat;
		longitude = lon;
		timestamp = time;
	}
}
