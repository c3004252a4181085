package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Tile arithmetic the map rests on: the tile a coordinate falls in, and the tile's cache key. */
public class MotionTest {

    @Test
    public void tileIndexRoundsTowardsSouthWest() {
        byte level = 0; // tile side 37500 units
        assertEquals(15774, Motion.scaleByLimit(level, 591549634));
        assertEquals(0, Motion.scaleByLimit(level, 37499));
        assertEquals(-1, Motion.scaleByLimit(level, -1));
    }

    @Test
    public void tileKeyKeepsColumnRowAndLevelApart() {
        long key = Motion.combineKey(15774, 2832, (byte) 3);
        assertEquals(15774, key >> 40);
        assertEquals(2832, (key >> 8) & 0xffffffffL);
        assertEquals(3, key & 0xff);
    }
}
