/*
 * Parses a binary stream of typed records into level-tagged coordinate pairs, a set of points with
 * scaled copies, and single start and end coordinates, scaling through Coords and MapScale.
 * readFrom must succeed before count is used, because points is only created there. zoneFlags is a
 * separate static test that sets bit 8 or 4 from x and bit 2 or 1 from y, compared against the
 * fields of a MapTile.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Preferences {
   public int[][] points;
   private int[][] scaledPoints;
   private int[][] pairs;
   private int[] offsets;
   private int[] levels;
   public int startX;
   public int startY;
   public int endX;
   public int endY;

   public Preferences(Account2 account) throws IOException {
   }

   public final void readFrom(DataInputStream stream) throws IOException {
      short pointCount = 0;
      int index = 0;
      int entry = 0;
      int[][] values;
      try {
         stream.skipBytes(4);
         // The stream begins with 4 skipped bytes, then a record count, then the total number of
         // pair values; a negative count is rejected.
         int recordCount = stream.readInt();
         if (recordCount < 0) {
            throw new IOException();
         }
         this.offsets = new int[recordCount];
         this.levels = new int[recordCount];
         int valueCount = stream.readInt();
         if (valueCount < 0) {
            throw new IOException();
         }
         int xMax = MapScale.stepsToIndex(0);
         int yMax = MapScale.stepsFromIndex(0);
         values = new int[2][valueCount];
         boolean startSet = false;
         boolean endSet = false;
         int pointsSeen = 0;

         for(int r = 0; r < recordCount; ++r) {
            short type = stream.readShort();
            short count = stream.readShort();
            short level = 0;
            // Fall-through leaves level equal to the record type (0-4).
            switch(type) {
            case 4:
               level = 1;
            case 3:
               ++level;
            case 2:
               ++level;
            case 1:
               ++level;
            case 0:
               this.offsets[entry] = index;
               this.levels[entry] = level;
               ++entry;
               // Guards the fixed-size values arrays: with valueCount 10 and index 8, any count
               // above 2 throws.
               if (count < 0 || count > valueCount - index) {
                  throw new IOException();
               }

               for(int k = 0; k < count; ++k) {
                  values[0][index + k] = stream.readInt();
                  values[1][index + k] = stream.readInt();
               }

               index += count;
               break;
            case 100:
               // Only the first type-100 record is kept; later ones fall through to the default
               // branch and are skipped pair by pair.
               if (pointsSeen == 0) {
                  if (count < 0) {
                     throw new IOException();
                  }
                  ++pointsSeen;
                  pointCount = count;
                  this.points = new int[2][count];
                  this.scaledPoints = new int[2][count];

                  for(int k = 0; k < count; ++k) {
                     this.points[0][k] = stream.readInt();
                     this.points[1][k] = stream.readInt();
                     this.scaledPoints[0][k] = Coords.scaleX(this.points[0][k], yMax, MapScale.scaleStep);
                     this.scaledPoints[1][k] = Coords.scaleY(this.points[1][k], xMax, MapScale.scaleStep);
                  }
                  break;
               }
            default:
               for(int k = 0; k < count; ++k) {
                  stream.readInt();
                  stream.readInt();
               }
               break;
            case 237:
               if (startSet) {
                  throw new IOException();
               }

               this.startX = Coords.scaleX(stream.readInt(), yMax, MapScale.scaleStep);
               this.startY = Coords.scaleY(stream.readInt(), xMax, MapScale.scaleStep);
               startSet = true;
               // Requires count to be exactly 1, matching the single pair just read.
               if ((count - 1) * 4 != 0) {
                  throw new IOException();
               }
               break;
            case 238:
               this.endX = Coords.scaleX(stream.readInt(), yMax, MapScale.scaleStep);
               this.endY = Coords.scaleY(stream.readInt(), xMax, MapScale.scaleStep);
               if ((count - 1) * 4 != 0) {
                  throw new IOException();
               }
            }
         }
      } finally {
         stream.close();
      }

      // A stream with no type-100 record, or one whose count is 0, leaves pointCount at 0 and is
      // rejected.
      if (pointCount == 0) {
         throw new IOException();
      } else {
         // pairs is trimmed to the values actually read, since valueCount only bounds them.
         this.pairs = new int[2][index];
         System.arraycopy(values[0], 0, this.pairs[0], 0, index);
         System.arraycopy(values[1], 0, this.pairs[1], 0, index);
         System.gc();
      }
   }

   public final int count() {
      return this.points[1].length;
   }

   public static final int zoneFlags(int x, int y, MapTile tile) {
      int flags = 0;
      // The divisor is the ratio of the level-0 steps to the tile's steps. If that ratio is 4, x
      // 100 gives sx 25, and a tile.top of 20 then yields flag 8.
      int sx = x / (MapScale.stepsToIndex(0) / MapScale.stepsToIndex(tile.type));
      int sy = y / (MapScale.stepsToIndex(0) / MapScale.stepsToIndex(tile.type));
      if (sx > tile.top) {
         flags = 8;
      } else if (sx < tile.left) {
         flags = 4;
      }

      if (sy > tile.height) {
         flags |= 2;
      } else if (sy < tile.width) {
         flags |= 1;
      }

      return flags;
   }
}
