package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Tile arithmetic the map rests on: the tile a coordinate falls in, a scale offset's step, and the tile's cache key. */
public class MapProjectionTest {

    @Test
    public void tileIndexRoundsTowardsSouthWest() {
        byte level = 0; // tile side 37500 units
        assertEquals(15774, MapProjection.tileIndex(level, 591549634));
        assertEquals(0, MapProjection.tileIndex(level, 37499));
        assertEquals(-1, MapProjection.tileIndex(level, -1));
        assertEquals(-1, MapProjection.tileIndex(level, -37500)); // on a tile's edge
        assertEquals(37, MapProjection.tileIndex((byte) 1, 5000000)); // 135000 units a tile
    }

    @Test
    public void scaleOffsetRoundsDown() {
        short step = MapScale.scaleStep;
        MapScale.scaleStep = 100; // no zoom table loaded: both step counts are -1, a ratio of 1
        try {
            assertEquals(-3, MapScale.scaleFromOffset((byte) 0, -250, true));
            assertEquals(-2, MapScale.scaleFromOffset((byte) 0, -200, false));
            assertEquals(2, MapScale.scaleFromOffset((byte) 0, 250, false));
        } finally {
            MapScale.scaleStep = step;
        }
    }

    @Test
    public void tileWidthInPixelsFollowsLatitude() {
        assertEquals(300, MapProjection.tileWidthAt(0)); // square tiles at the equator
        assertEquals(213, MapProjection.tileWidthAt((int) (4294967296L / 8))); // 45 N
        assertEquals(150, MapProjection.tileWidthAt((int) (4294967296L / 6))); // 60 N: half as wide
    }

    @Test
    public void quadrantStateFollowsThePoint() {
        assertEquals(0, MapProjection.quadrant(0, 0));
        assertEquals(1, MapProjection.quadrant(0, -5));
        assertEquals(2, MapProjection.quadrant(-1, -5));
        assertEquals(3, MapProjection.quadrant(-5, 0));
        MapProjection.advanceState(0, 0); // on every border: loads a row that matches the state
        MapProjection.advanceState(100, 100); // into quadrant 0 from any of them
        assertEquals(-1, MapProjection.advanceState(100, 100));
        assertEquals(1, MapProjection.advanceState(100, -100));
        assertEquals(0, MapProjection.yMax);
        assertEquals(2, MapProjection.advanceState(-100, -100));
        assertEquals(-1073741824, MapProjection.xMin);
    }

    @Test
    public void tileKeyKeepsColumnRowAndLevelApart() {
        long key = MapProjection.tileKey(15774, 2832, (byte) 3);
        assertEquals(15774, key >> 40);
        assertEquals(2832, (key >> 8) & 0xffffffffL);
        assertEquals(3, key & 0xff);
    }
}
