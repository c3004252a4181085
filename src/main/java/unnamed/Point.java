package unnamed;

/**
 * Simple pair of integer coordinates.
 */
public final class Point {
	
	/**
	 * Mutable: both coordinates are public and not final.
	 */
	public int posX;
	public int posY;

	
	public Point(int posX, int posY)  {
		this.posX   = posX;
		this.posY   = posY;
	}
}
