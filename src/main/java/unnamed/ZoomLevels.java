/*
 * Holds a set of zoom levels, each a five-int row, plus one pixel size. readSettings fills them
 * from an XML reply and keeps only the levels flagged for J2ME. readFrom and writeTo move them as
 * a flat int stream, both using the same layout. equals compares the pixel size and then every row
 * value by value.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ZoomLevels
{
	// [0] zoom level number
	// [1] max_x
	// [2] max_y
	// [3] min_x
	// [4] min_y
	public int[][] levels;
	public int pixelSize;

	private static final String[] SETTINGS_TAGS = { "zoom_settings_reply", "zoom_levels", "zoom_level" };

	// value keys of the zoom settings reply:
	private static final String[]	LEVEL_KEYS		= {	"nbr_zoom_levels",
														"pixel_size",
														"max_x",
														"max_y",
														"min_x",
														"min_y",
														"zoom_j2me",
														"zoom_level_nbr" };

	/**
	 * Zero before any levels are read.
	 */
	public final int getLevelCount()
	{
		return levels == null ? 0 : levels.length;
	}

	/**
	 * n must lie in 0 to getLevelCount() - 1, as for the other row getters.
	 */
	public final int getZoomLevelNbr(int n)
	{
		return levels[n][0];
	}

	public final int getMaxX(int n)
	{
		return this.levels[n][1];
	}

	public final int getMaxY(int n)
	{
		return this.levels[n][2];
	}

	public final int getMinX(int n)
	{
		return this.levels[n][3];
	}

	public final int getMinY(int n)
	{
		return this.levels[n][4];
	}

	public final void readSettings( InputStream in, String charset )
	throws IOException
	{
		final XmlPullParser reader = new XmlPullParser( SETTINGS_TAGS, LEVEL_KEYS );
		reader.setInput( in, charset );
		reader.next();
		// The root must be the settings reply; anything else is rejected.
		if( reader.getName() != "zoom_settings_reply" ) throw new IOException();

		reader.next();
		// Read from the node reached by the second next(), but stored only if some level is kept.
		final int pixelSize = reader.findAttributeNode( "pixel_size" ).toInt();

		if( reader.next() )
		{
			final ObjectList found = new ObjectList( 6 );
			do
			{
				// only levels flagged for J2ME are kept
				if( reader.getName() == "zoom_level" )
				{
					final CharSource forJ2me = reader.findAttributeNode( "zoom_j2me" );
					if( forJ2me != null && forJ2me.booleanValue() )
					{
						final int[] level = new int[ 5 ];
						level[ 0 ] = reader.findAttributeNode( "zoom_level_nbr" ).toInt();
						level[ 1 ] = reader.findAttributeNode( "max_x" ).toInt();
						level[ 2 ] = reader.findAttributeNode( "max_y" ).toInt();
						level[ 3 ] = reader.findAttributeNode( "min_x" ).toInt();
						level[ 4 ] = reader.findAttributeNode( "min_y" ).toInt();
						found.add( level );
					}
				}
			}
			while( reader.next() );
			// With no J2ME level, pixelSize and levels keep their earlier values.
			if( found.count > 0 )
			{
				this.pixelSize = pixelSize;
				this.levels = new int[found.count][ 5 ];
				found.copyInto( this.levels );
			}
		}
	}

	public final void readFrom( DataInputStream in )
	throws IOException
	{
		// Stream layout: pixelSize, the row count, then the five ints of each row in order,
		// matching writeTo.
		final int pixelSize = in.readInt();
		final int size = in.readInt();
		final int[][] levels = new int[size][ 5 ];
		for( int i = 0; i < levels.length; i++ )
		{
			for( int j = 0; j < 5; j++ )
			{
				levels[ i ][ j ] = in.readInt();
			}
		}
		// The fields are assigned only after the whole read, so a failed read leaves them
		// unchanged.
		this.pixelSize = pixelSize;
		this.levels = levels;
	}

	public final void writeTo( DataOutputStream out )
	throws IOException
	{
		// Nothing is written when no levels are held.
		if( levels == null ) return;

		out.writeInt( pixelSize );
		out.writeInt( levels.length );
		for( int i = 0; i < levels.length; i++ )
		{
			for( int j = 0; j < 5; j++ )
			{
				out.writeInt( levels[ i ][ j ] );
			}
		}
	}

	public final boolean equals( Object that )
	{
		if( !( that instanceof ZoomLevels ) ) return false;

		final ZoomLevels thatLevels = (ZoomLevels)that;
		if( this.pixelSize != thatLevels.pixelSize ) return false;
		// The same array, or both null, counts as equal once the pixel sizes match.
		if( this.levels == thatLevels.levels ) return true;
		if( this.levels == null || thatLevels.levels == null ) return false;
		if( this.levels.length != thatLevels.levels.length ) return false;

		for( int i = 0; i < this.levels.length; i++ )
		{
			for( int j = 0; j < 5; j++ )
			{
				if( this.levels[ i ][ j ] != thatLevels.levels[ i ][ j ] ) return false;
			}
		}
		return true;
	}

}
