package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** NMEA sentences from a GPS device (a test "nmea:" connection) into the tracker: GSA, GSV, RMC used, others skipped. */
public class NmeaParserTest {

    @Test
    public void sentencesUpdateFixAndSatellites() throws Exception {
        final GpsTracker gps = GpsTracker.getInstance();
        BackgroundLoader loader = noReader(gps);
        Startable oldReceiver = gps.receiver;
        boolean oldReadSatellites = gps.readSatellites;
        int oldLat = gps.latitude, oldLon = gps.longitude;
        NmeaParser parser = new NmeaParser("nmea://device", gps, loader);
        try {
            gps.receiver = loader;
            gps.readSatellites = true;
            org.microemu.cldc.nmea.Connection.sentences = "$GPGSA,A,3,05,,,,,,,,,,,,2.5,1.3,2.1*39\r\n"
                    + "$GPGSV,1,1,02,05,40,083,46,12,17,308,41*70\r\n"
                    + "$GPGGA,123519,1000.000,S,02000.000,W,1,08,0.9,545.4,M,46.9,M,,*47\r\n"
                    + "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A\r\n"
                    + "$GPRMC,123520,V,1000.000,S,02000.000,W,000.0,000.0,230394,003.1,W*6A\r\n"
                    + "$GPGSA,A,2,05,,,,,,,,,,,,9.9,1.3,2.1*39\r\n";
            parser.start();
            for (long end = System.currentTimeMillis() + 10000; gps.dilution != 99 && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
            assertEquals(99, gps.dilution); // the last sentence was read
            assertEquals(2, gps.fixType); // fix type of the last GSA
            // RMC 'A': 48 deg 07.038 min N, 11 deg 31.000 min E, 22 knots, course 84; GGA and RMC 'V' change nothing
            assertEquals((48 + 7.038 / 60) * 4294967296.0 / 360, gps.latitude, 200);
            assertEquals((11 + 31.0 / 60) * 4294967296.0 / 360, gps.longitude, 200);
            assertEquals(22, gps.speed);
            assertEquals(84, gps.course);
            assertTrue(gps.hasValidFix());
            // GSV: satellite 5 at elevation 40, azimuth 83, SNR 46; GSA listed it as used
            gps.rewindChannels();
            assertTrue(gps.advanceToActiveChannel());
            assertEquals("40 83 46", gps.getChannelElevation() + " " + gps.getChannelAzimuth() + " " + gps.getChannelSnr());
            assertTrue(gps.isChannelTracked());
            assertTrue(gps.advanceToActiveChannel());
            assertEquals(17, gps.getChannelElevation());
            assertEquals(NmeaParser.initCommands.length, org.microemu.cldc.nmea.Connection.written.size());
        } finally {
            parser.stop();
            gps.receiver = oldReceiver;
            gps.readSatellites = oldReadSatellites;
            gps.setDilution((short) 0);
            gps.setFixData(oldLat, oldLon, 0); // other tests share the tracker
        }
    }

    /** A device that goes (its stream ends, after a whole sentence or within one) ends both readers through their cleanup (status 3). */
    @Test
    public void streamEndEndsReaders() throws Exception {
        final GpsTracker gps = GpsTracker.getInstance();
        final GpsReceiver receiver = GpsReceiver.getInstance();
        BackgroundLoader loader = noReader(gps);
        NmeaParser parser = new NmeaParser("nmea://device", gps, loader);
        NmeaReader reader = new NmeaReader("nmea://device", receiver, loader);
        try {
            org.microemu.cldc.nmea.Connection.ends = true;
            org.microemu.cldc.nmea.Connection.sentences = "$GPGSA,A,3,05,,,,,,,,,,,,2.5,1.3,2.1*39\r\n";
            gps.status = 0;
            parser.start();
            Emulator.waitFor("parser ended", new Emulator.Check() { public boolean ok() { return gps.status == 3; } });
            org.microemu.cldc.nmea.Connection.sentences = "$GPGSA,A,3,05,,,,";
            receiver.status = 0;
            reader.start();
            Emulator.waitFor("reader ended", new Emulator.Check() { public boolean ok() { return receiver.status == 3; } });
        } finally {
            parser.stop();
            reader.stop();
            org.microemu.cldc.nmea.Connection.ends = false;
        }
    }

    /** Stops a GPS receiver that an earlier test left connected (it would feed the tracker too), waits until its reader has ended, and returns a loader for a test's own reader. */
    private static BackgroundLoader noReader(GpsTracker gps) throws Exception {
        Emulator.noGps();
        Emulator.waitFor("no GPS reader running", new Emulator.Check() {
            public boolean ok() {
                for (java.util.Iterator i = Thread.getAllStackTraces().keySet().iterator(); i.hasNext();)
                    if ("NMEAParser".equals(((Thread) i.next()).getName())) return false;
                return true;
            }
        });
        return new BackgroundLoader(gps) {
            public boolean isLoadable() { return false; }
            public void onLoadFinished() { }
            public void performLoad() { }
        };
    }
}
