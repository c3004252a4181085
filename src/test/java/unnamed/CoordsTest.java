package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Coordinate conversion (MC2 units, radians, metres) and the world-to-screen projection at a zoom step. */
public class CoordsTest {

    private static final int DEGREE = 11930465; // 2^32 / 360 MC2 units
    private static final int LAT45 = 1 << 29;

    @Test
    public void mc2UnitsConvertToRadiansAndBack() {
        assertEquals(Math.PI / 2, Coords.toRadians(1 << 30), 1e-9);
        assertEquals(1 << 29, Coords.fromRadians(Math.PI / 4));
        assertEquals(-123456789, Coords.fromRadians(Coords.toRadians(-123456789)));
    }

    @Test
    public void distanceShrinksEastWestWithLatitude() {
        assertEquals(111194, Coords.distance(0, 0, 0, DEGREE)); // one degree north
        assertEquals(78626, Coords.distance(0, LAT45, DEGREE, LAT45)); // one degree east at 45 N
        assertEquals(0, Coords.distance(5, LAT45, 5, LAT45));
    }

    @Test
    public void distanceTextSwitchesUnitAtTheLimit() {
        assertEquals("999 m", format(0, 999));
        assertEquals("1.0 km", format(0, 1000));
        assertEquals("12 km", format(0, 12345));
        assertEquals("1759 yd", format(1, 1609));
        assertEquals("1.0 mi", format(1, 1610));
        assertEquals("5278 ft", format(2, 1609));
        StringBuffer sb = new StringBuffer();
        Coords.appendSpeed(0, 10, sb);
        Coords.appendSpeed(2, 10, sb.append(' '));
        assertEquals("18 km/h 11 mph", sb.toString());
    }

    @Test
    public void smsAddressLosesSchemeAndPort() {
        assertEquals("+4912345", Coords.formatAddress("sms://+4912345:16235"));
        assertEquals("+4912345", Coords.formatAddress("+4912345"));
    }

    @Test
    public void worldToScreenAtAZoomStep() {
        // zoom 0: one tile (37500 units) is the tile width across and 300 pixels up
        assertEquals(250, MapView.screenXOf(1000 + 37500, 1000, 0, 250));
        assertEquals(180 - 300, MapView.screenYOf(1000 + 37500, 1000, 0, 180));
        // zoom 4 (27000000 units a tile) takes the scaled-down branch
        assertEquals(150, MapView.screenXOf(27000000, 0, 4, 150));
        assertEquals(180 - 150, MapView.screenYOf(27000000 / 2, 0, 4, 180));
    }

    private static String format(int unit, int meters) {
        StringBuffer sb = new StringBuffer();
        Coords.appendDistance(unit, meters, sb);
        return sb.toString();
    }
}
