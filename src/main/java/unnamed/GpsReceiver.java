/*
 * Keeps one shared GPS state: connect opens a BluetoothLink reporting to GpsTracker, update stores
 * each reported position and, once hasFix passes, its converted values, speed and course, and
 * formatPosition and toRecord read them back. A separate table of 32 channel entries is filled
 * through setChannel and clearChannel and walked by calling resetChannelIndex, then
 * nextActiveChannel repeatedly, whose current entry the getCurrent methods read. Fields start at
 * -1, 'X' or the dilution value 32767, so nothing counts as a fix until real values arrive.
 */
package unnamed;

public final class GpsReceiver {

    private static final GpsReceiver instance = new GpsReceiver();
    /**
     * Shared by every formatPosition call and emptied at the start of each one.
     */
    private static StringBuffer formatBuffer = new StringBuffer(10);
    private int latDegrees = -1;
    private int latMinutes = -1;
    /**
     * Holds ten-thousandths of a minute rather than seconds, as does lonSeconds; formatPosition
     * turns them into whole seconds.
     */
    private int latSeconds = -1;
    private char latHemisphere = 'X';
    public int lonDegrees = -1;
    private int lonMinutes = -1;
    private int lonSeconds = -1;
    public char lonHemisphere = 'X';
    public int latitudeValue;
    public int longitudeValue;
    public long fixTime;
    public short course = -1;
    public int speed = -1;
    /**
     * 32767 means no dilution has been reported, and hasFix refuses a fix while it holds.
     */
    public short dilution = 32767;
    public short fixType = -1;
    /**
     * connect sets 6 after a SecurityException and 5 after any other failure.
     */
    public short status = 0;
    public Startable port;
    public boolean running;
    public boolean readSatellites = false;
    /**
     * The constructor fills all 32 entries; setChannel and clearChannel take numbers 1 to 32, and
     * any other number throws ArrayIndexOutOfBoundsException.
     */
    public ButtonState[] channels = new ButtonState[32];
    public short channelIndex;
    private ButtonState currentChannel;

    public static final GpsReceiver getInstance() {
        return instance;
    }

    private GpsReceiver() {
        int i = 32;
        while (i != 0) {
            i--;
            this.channels[i] = new ButtonState();
        }
    }

    /**
     * Opens a port only when none is open, so a second call returns true without restarting it;
     * each failure leaves port null, sets status, shows an alert and returns false.
     */
    public final boolean connect() {
        ResourceLoader resources = AppState.getInstance().strings;
        if (port == null) {
            try {
                this.port = new BluetoothLink(GpsTracker.getInstance());
                this.port.start();
            } catch (SecurityException e) {
                this.port = null;
                this.status = 6;
                BaseScreen.navigator.showAlert("Error", resources.getText((short) 151));
                return false;
            } catch (NoClassDefFoundError e) {
                this.port = null;
                this.status = 5;
                BaseScreen.navigator.showAlert("Error", resources.getText((short) 150));
                return false;
            } catch (Exception e) {
                this.port = null;
                String s = resources.getText((short) 148);
                this.status = 5;
                BaseScreen.navigator.showAlert("Error", s);
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing without a port; otherwise stops it and drops the reference, so isConnected
     * turns false and connect can open a new one.
     */
    public final void disconnect() {
        if (port == null) {
            return;
        }
        this.port.stop();
        this.port = null;
        System.gc();
    }

    public final boolean isConnected() {
        if (this.port != null) {
            return true;
        }
        return false;
    }

    /**
     * Needs an open port, a reported dilution and a positive latitude or longitude degree; the -1
     * start values never pass.
     */
    public final boolean hasFix() {
        if (this.port != null && this.dilution != 32767) {
            if (this.latDegrees > 0 || this.lonDegrees > 0) {
                return true;
            }
        }
        return false;
    }

    // Scales to 2^32 units per 360 degrees; the last part is in ten-thousandths of a minute. S and W are negative.
    public static final int convertCoordinate(int degrees, int minutes, int seconds, char hemisphere) {
        float degreeScale = 1.1930465E7f;
        float minuteScale = 198841.08f;
        float secondScale = 3314.018f;
        // Worked in float: 10° 30' with 5000 gives 119304650 + 5965232.4 + 99420.5, about
        // 125369303, before the cast truncates toward zero; 'S' or 'W' makes it negative.
        float total = degrees * degreeScale + minutes * minuteScale + seconds * 60 * secondScale / 10000.0f;
        switch (hemisphere) {
            case 'S':
            case 'W':
                total *= -1.0f;
                break;
            default:
                break;
        }
        return (int) total;
    }

    public final void setChannel(int channel, short code, short repeat, short delay) {
        // Channel 1 maps to entry 0.
        this.channels[channel - 1].press(code, repeat, delay);
    }

    public final void clearChannel(int channel) {
        this.channels[channel - 1].release();
    }

    public final void activateAllChannels() {
        short s = 32;
        while (s != 0) {
            // The predecrement walks entries 31 down to 0.
            this.channels[--s].tickPressed();
        }
    }

    public final void deactivateAllChannels() {
        short s = 32;
        while (s != 0) {
            this.channels[--s].tickReleased();
        }
    }

    public final void resetChannelIndex() {
        this.channelIndex = 0;
    }

    /**
     * Scans from channelIndex for the next pressed entry, makes it current and leaves channelIndex
     * just past it, so repeated calls visit each pressed entry once and return false at the end
     * until resetChannelIndex.
     */
    public final boolean nextActiveChannel() {
        while (this.channelIndex < 32) {
            if (this.channels[this.channelIndex].pressed) {
                this.currentChannel = this.channels[this.channelIndex++];
                return true;
            }
            this.channelIndex++;
        }
        return false;
    }

    /**
     * Valid only after nextActiveChannel has returned true; before that currentChannel is null.
     */
    public final short getCurrentElevation() {
        return this.currentChannel.code;
    }

    public final short getCurrentAzimuth() {
        return this.currentChannel.repeat;
    }

    public final short getCurrentSnr() {
        return this.currentChannel.delay;
    }

    public final boolean isCurrentTracked() {
        return this.currentChannel.released;
    }

    public final String formatPosition() {
        // Before any update the parts print as -1 with hemisphere X.
        formatBuffer.setLength(0);
        formatBuffer.append(this.latDegrees);
        formatBuffer.append('°');
        formatBuffer.append(this.latMinutes);
        formatBuffer.append('\'');
        // Turns ten-thousandths of a minute into whole seconds, e.g. 5000 * 60 / 10000 = 30,
        // truncated.
        formatBuffer.append((int) ((double) this.latSeconds * 60.0 / 10000.0));
        formatBuffer.append('"');
        formatBuffer.append(this.latHemisphere);
        formatBuffer.append(',');
        formatBuffer.append(' ');
        formatBuffer.append(this.lonDegrees);
        formatBuffer.append('°');
        formatBuffer.append(this.lonMinutes);
        formatBuffer.append('\'');
        formatBuffer.append((int) ((double) this.lonSeconds * 60.0 / 10000.0));
        formatBuffer.append('"');
        formatBuffer.append(this.lonHemisphere);
        return formatBuffer.toString();
    }

    public final Waypoint toRecord() {
        // Both text fields are empty; only the converted position and course are carried.
        return new Waypoint("", "", this.latitudeValue, this.longitudeValue, this.course);
    }

    /**
     * Ignored when no port is open. Raw parts are always stored, but time, converted values,
     * speed and course change only when hasFix passes.
     */
    public final void update(int latDeg, int latMin, int latSec, char latHem, int lonDeg, int lonMin, int lonSec, char lonHem, short speedValue, short courseValue) {
        if (port == null) {
            return;
        }
        this.latDegrees = latDeg;
        this.latMinutes = latMin;
        this.latSeconds = latSec;
        this.latHemisphere = latHem;
        this.lonDegrees = lonDeg;
        this.lonMinutes = lonMin;
        this.lonSeconds = lonSec;
        this.lonHemisphere = lonHem;
        if (hasFix()) {
            this.fixTime = System.currentTimeMillis();
            this.latitudeValue = convertCoordinate(this.latDegrees, this.latMinutes, this.latSeconds, this.latHemisphere);
            this.longitudeValue = convertCoordinate(this.lonDegrees, this.lonMinutes, this.lonSeconds, this.lonHemisphere);
            this.speed = speedValue;
            this.course = courseValue;
        }
    }

    /**
     * Writes converted values and time without a port check or hasFix, and leaves the raw parts,
     * speed and course unchanged, so formatPosition does not show this position.
     */
    public final void setFix(int latitudeValue, int longitudeValue, long fixTime) {
        this.latitudeValue = latitudeValue;
        this.longitudeValue = longitudeValue;
        this.fixTime = fixTime;
    }
}
