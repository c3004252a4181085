package unnamed;

/**
 * The MapViewport class manages the position and movement of the map marker
 * on the screen. It tracks the current offset position
 * and provides methods for adjusting that position as the user navigates.
 */
public final class MapViewport
{
	private final Rect bounds; 	// map boundaries
	public  int   offsetX;  	// X coordinate of the current cursor position
	public  int   offsetY;  	// Y coordinate of the current cursor position
	private final int homeX; 		// Default center X position 
	private final int homeY; 		// Default center Y position 
	private int  minX;     	// Minimum X coordinate 
	private int  maxX;     	// Maximum X coordinate 
	private int  minY;     	// Minimum Y coordinate 
	private int  maxY;     	// Maximum Y coordinate 
	private int  lastDelta;
	private int margin;
    
	public MapViewport(Rect bounds)
	{	
		this.bounds = bounds;		
	    this.homeX = 88;
        this.homeY = 110;
        this.margin = 16;
        this.offsetX = this.homeX;
        this.offsetY = this.homeY;
        // A 16 px margin inside 176x220: x stays in 16..160 and y in 16..204, unless setDelta
        // lowers maxY.
        this.maxY = 220 - this.margin; 
        this.maxX = 176 - this.margin; 
        this.minY = minX = this.margin;
	}
	
    // Adjust the lower movement boundary
    public final void setDelta(int delta) 
    {
    	// Undo the previous reduction
    	this.maxY += this.lastDelta;			
    	// Adding lastDelta back stops calls from stacking: setDelta(20) gives maxY 184, then
    	// setDelta(10) gives 194, not 174.
    	this.lastDelta = delta;			
    	this.maxY -= delta;	
    }
	

	/**
	 * Positive dx moves right and positive dy moves up. Each axis is checked on its own, so one
	 * can move while the other is blocked. Returns true only when every nonzero step was applied.
	 */
	public final boolean move(int dx, int dy)
	{
		boolean moved = true;
		int newVal;
	
		if (dx != 0)
		{
			newVal = (this.offsetX + dx);
			if (newVal <= this.maxX && newVal >= this.minX)
			{
			    this.offsetX += dx;
			}
			else
			{
				moved = false;
			}
		}

		if (dy != 0)
		{
			newVal = (this.offsetY - dy);
			if (newVal <= this.maxY && newVal >= this.minY)
			{
				this.offsetY -= dy;
			}
			else
			{
				moved = false;
			}
		}	
		return moved;
	}
	
    // Convert current marker Y position to a map coordinate
  	public final int toLatitude()
    {
  	    // Calculate units per pixel for the current zoom level
            int step = (this.bounds.x1 - this.bounds.centerX()) / this.homeY;
            // At home (offsetY 110) this gives the center. Example: minX 1000 and centerX 780 give
            // step 2, and 1000 - 220 = 780. The division truncates step.
            return this.bounds.x1 - this.offsetY * step;
    }
  	
    // Convert current marker X position to a map coordinate
  	public final int toLongitude()
  {
  	    // Calculate units per pixel for the current zoom level
          int step = (this.bounds.y1 - this.bounds.centerY()) / this.homeX;
          // At home (offsetX 88) this gives maxY + minY - centerY, which is the center when
          // centerY lies midway between them.
          return this.bounds.y2 + this.offsetX * step;
    }
		
	/**
	 * Reset the cursor to its default position
	 */
	public final void resetPosition()
	{
		// Position at center of screen as initial location
		this.offsetX = this.homeX;
		this.offsetY = this.homeY;
	}
}
