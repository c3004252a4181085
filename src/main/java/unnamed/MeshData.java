/*
 * Parses a binary geometry stream into coordinate pairs, point strips, a start pair and an end
 * pair, and closes the stream whether parsing succeeds or throws. A header gives the record count
 * and total point count, then typed records follow; only the first type-100 record becomes coords.
 * computeOutcode is a static helper that classifies a point against a bounding cell.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class MeshData
  {
    /**
     * Two rows, [0] and [1], one entry per pair from the first type-100 record; construction
     * throws unless this holds at least one pair.
     */
    public final int[][] coords;
    private final int[][] pointData;
    private final int[] pointOffsets;
    private final int[] pointCounts;
    public final int originX;
    public final int originY;
    public final int endX;
    public final int endY;

    public MeshData(RouteRecord rec, DataInputStream stream)
      throws IOException
      {
        int[][] coordData = null;
        int ox = 0;
        int oy = 0;
        int ex = 0;
        int ey = 0;
        short coordLength = 0;
        int points = 0;
        int stripCount = 0;
        int[][] tempPoints;
        try
          {
            // The first four header bytes are skipped unread; negative counts are rejected before
            // any array is sized from them.
            stream.skipBytes(4);
            int recordCount = stream.readInt();
            if (recordCount < 0)
              {
                throw new IOException();
              }
            int pointTotal = stream.readInt();
            if (pointTotal < 0)
              {
                throw new IOException();
              }
            this.pointOffsets = new int[recordCount];
            this.pointCounts = new int[recordCount];
            tempPoints = new int[2][pointTotal];
            boolean originSet = false;
            boolean coordsSet = false;

            for (int pos = 0; pos < recordCount; ++pos)
              {
                short geometryType = stream.readShort();
                short geometryLength = stream.readShort();
                if (geometryLength < 0)
                  {
                    throw new IOException();
                  }
                short pointsInStrip = 0;
                // Types 0 to 4 fall through so that pointsInStrip ends equal to the type: for type
                // 3, case 3 gives 1, case 2 gives 2 and case 1 gives 3, while type 4 starts at 1
                // and ends at 4.
                switch (geometryType)
                  {
                    case 4:
                      pointsInStrip = 1;
                    case 3:
                      ++pointsInStrip;
                    case 2:
                      ++pointsInStrip;
                    case 1:
                      ++pointsInStrip;
                    case 0:
                      // Rejects a strip that would overrun the header's point total: with a total
                      // of 10 and 8 points already read, a length of 3 fails.
                      if (geometryLength > tempPoints[0].length - points)
                        {
                          throw new IOException();
                        }
                      pointOffsets[stripCount] = points;
                      pointCounts[stripCount] = pointsInStrip;
                      ++stripCount;
                      for (int pointPos = 0; pointPos < geometryLength;
                           ++pointPos)
                        {
                          tempPoints[0][points + pointPos] =
                                  stream.readInt();
                          tempPoints[1][points + pointPos] =
                                  stream.readInt();
                        }
                      points += geometryLength;
                      continue;
                    case 237:
                      if (originSet)
                        {
                          throw new IOException();
                        }
                      ox = stream.readInt();
                      oy = stream.readInt();
                      originSet = true;
                      // Only a length of exactly 1 passes, checked after the pair is read; a
                      // second type-237 record is rejected above, while repeated type-238 records
                      // just overwrite ex and ey.
                      if ((geometryLength - 1) * 4 != 0)
                        {
                          throw new IOException();
                        }
                      continue;
                    case 238:
                      ex = stream.readInt();
                      ey = stream.readInt();
                      if ((geometryLength - 1) * 4 != 0)
                        {
                          throw new IOException();
                        }
                      continue;
                    case 100:
                      if (!coordsSet)
                        {
                          coordsSet = true;
                          coordLength = geometryLength;
                          coordData = new int[2][geometryLength];
                          for (int pos1 = 0; pos1 < geometryLength; ++pos1)
                            {
                              coordData[0][pos1] = stream.readInt();
                              coordData[1][pos1] = stream.readInt();
                            }
                          continue;
                        }
                      // Later type-100 records are read and discarded so that reading stays
                      // aligned on the next record.
                      for (int pos1 = 0; pos1 < geometryLength; ++pos1)
                        {
                          stream.readInt();
                          stream.readInt();
                        }
                      continue;
                    default:
                      for (int i = 0; i < geometryLength; ++i)
                        {
                          stream.readInt();
                          stream.readInt();
                        }
                      continue;
                  }
              }
          }
        finally
          {
            stream.close();
          }
        // Without a type-100 record of nonzero length, construction fails after the stream has
        // been closed.
        if (coordLength == 0)
          {
            throw new IOException();
          }
        this.coords = coordData;
        this.endX = ex;
        this.endY = ey;
        this.originX = ox;
        this.originY = oy;
        // Copies only the points actually read, so pointData can be shorter than the header total.
        this.pointData = new int[2][points];
        System.arraycopy(tempPoints[0], 0, this.pointData[0], 0, points);
        System.arraycopy(tempPoints[1], 0, this.pointData[1], 0, points);
        System.gc();
      }

    public final int getPointCount()
      {
        // Counts the pairs in coords, not the strip points in pointData.
        return this.coords[1].length;
      }

    /**
     * Sets bit 8 when x > north, 4 when x < south, 2 when y > east and 1 when y < west, so 0 means
     * inside or on an edge; x above north with y below west gives 9.
     */
    public static final int computeOutcode(int x, int y, TileCell boundingBox)
      {
        int code = 0;
        if (x > boundingBox.north)
          {
            code = 8;
          }
        else
          {
            if (x < boundingBox.south)
              {
                code = 4;
              }
          }
        if (y > boundingBox.east)
          {
            code |= 2;
          }
        else
          {
            if (y < boundingBox.west)
              {
                code |= 1;
              }
          }
        return code;
      }
  }
