/*
 * Stand-in for a Bluetooth GPS receiver (not phone code; own main). It registers on BlueCove's
 * emulated Bluetooth stack as a device with a Serial Port Profile service (UUID 0x1101) and
 * streams NMEA sentences to every client that connects over btspp://.
 */
package gps;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.MicroeditionConnector;

/**
 * Usage: java -Dbluecove.stack=emulator ... gps.NmeaGps LAT LON HEADING [SPEED_KMH]
 * (degrees, north and east positive; heading clockwise from north; speed default 50 km/h).
 * Once a second it sends GGA, RMC, GSA and three GSV sentences for the position reached by moving
 * from the start point along the heading at the set speed since the program started.
 */
public final class NmeaGps {

    /** Positioning bit of the Bluetooth class of device (service classes). */
    private static final int POSITIONING = 0x10000;

    /** Satellites in view: PRN, elevation, azimuth, SNR; the first eight are used for the fix. */
    private static final int[][] SATELLITES = {
        {2, 67, 45, 44}, {5, 52, 290, 41}, {7, 38, 120, 39}, {9, 24, 200, 36}, {12, 61, 330, 43},
        {15, 18, 80, 33}, {21, 45, 165, 40}, {26, 30, 250, 37}, {29, 9, 10, 25}, {31, 5, 140, 0}};

    private final double startLat;
    private final double startLon;
    private final double heading;
    private final double speedKmh;
    private final long startTime = System.currentTimeMillis();

    private NmeaGps(double lat, double lon, double heading, double speedKmh) {
        this.startLat = lat;
        this.startLon = lon;
        this.heading = heading;
        this.speedKmh = speedKmh;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: gps.NmeaGps LAT LON HEADING [SPEED_KMH]");
            System.exit(2);
        }
        final NmeaGps gps = new NmeaGps(Double.parseDouble(args[0]), Double.parseDouble(args[1]),
                Double.parseDouble(args[2]), args.length > 3 ? Double.parseDouble(args[3]) : 50);
        LocalDevice local = LocalDevice.getLocalDevice();
        local.setDiscoverable(DiscoveryAgent.GIAC);
        StreamConnectionNotifier notifier = (StreamConnectionNotifier) MicroeditionConnector.open(
                "btspp://localhost:1101;name=NMEA GPS;authenticate=false;encrypt=false");
        ServiceRecord record = local.getRecord(notifier);
        record.setDeviceServiceClasses(POSITIONING);
        local.updateRecord(record);
        System.out.println("GPS stand-in " + local.getBluetoothAddress() + " ("
                + local.getFriendlyName() + "): " + record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
        while (true) {
            final StreamConnection client = notifier.acceptAndOpen();
            System.out.println("client connected");
            new Thread() {
                public void run() {
                    gps.stream(client);
                }
            }.start();
        }
    }

    /** Sends the sentences once a second until the client goes away. */
    private void stream(StreamConnection client) {
        try {
            OutputStream out = client.openOutputStream();
            while (true) {
                out.write(sentences().getBytes("US-ASCII"));
                out.flush();
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            System.out.println("client gone: " + e);
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    private String sentences() {
        double hours = (System.currentTimeMillis() - startTime) / 3600000.0;
        double km = speedKmh * hours;
        double rad = Math.toRadians(heading);
        double lat = startLat + km * Math.cos(rad) / 111.195;
        double lon = startLon + km * Math.sin(rad) / (111.195 * Math.cos(Math.toRadians(lat)));
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        String time = String.format(Locale.US, "%1$tH%1$tM%1$tS.00", now);
        String date = String.format(Locale.US, "%1$td%1$tm%1$ty", now);
        String latText = angle(Math.abs(lat), 2) + (lat < 0 ? ",S" : ",N");
        String lonText = angle(Math.abs(lon), 3) + (lon < 0 ? ",W" : ",E");

        StringBuffer text = new StringBuffer();
        text.append(sentence("GPGGA," + time + "," + latText + "," + lonText + ",1,08,0.9,120.0,M,47.0,M,,"));
        text.append(sentence(String.format(Locale.US, "GPRMC,%s,A,%s,%s,%05.1f,%05.1f,%s,,,A",
                time, latText, lonText, speedKmh / 1.852, heading, date)));
        StringBuffer gsa = new StringBuffer("GPGSA,A,3");
        for (int i = 0; i < 12; i++) {
            gsa.append(',').append(i < 8 ? String.format("%02d", SATELLITES[i][0]) : "");
        }
        text.append(sentence(gsa.append(",1.5,0.9,1.2").toString()));
        int messages = (SATELLITES.length + 3) / 4;
        for (int m = 0; m < messages; m++) {
            StringBuffer gsv = new StringBuffer("GPGSV," + messages + "," + (m + 1) + "," + SATELLITES.length);
            for (int i = m * 4; i < Math.min(m * 4 + 4, SATELLITES.length); i++) {
                int[] s = SATELLITES[i];
                gsv.append(String.format(",%02d,%02d,%03d,%02d", s[0], s[1], s[2], s[3]));
            }
            text.append(sentence(gsv.toString()));
        }
        return text.toString();
    }

    /** Degrees as NMEA (d)ddmm.mmmm with the given number of degree digits. */
    private static String angle(double degrees, int degreeDigits) {
        int whole = (int) degrees;
        double minutes = (degrees - whole) * 60;
        if (Math.round(minutes * 10000) >= 600000) {
            whole++;
            minutes = 0;
        }
        return String.format(Locale.US, "%0" + degreeDigits + "d%07.4f", whole, minutes);
    }

    /** Wraps the body as "$body*hh" with its checksum (XOR of the body's characters) and CRLF. */
    private static String sentence(String body) {
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            sum ^= body.charAt(i);
        }
        return "$" + body + "*" + String.format("%02X", sum) + "\r\n";
    }
}
