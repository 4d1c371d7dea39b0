package unnamed;

public class GhostData
{
	public int x; 			// x cordinate
	public int y; 			// y cordinate
	public boolean jump;	// jump flag
	public int lassoX;		// lasso x cordinate
	public int lassoY;		// lasso y cordinate
	
	/**
	 * Lasso coordinates of 0,0 are never written by addMove, so they read back as absent.
	 */
	public GhostData(int x, int y, boolean jump, int lassoX, int lassoY)
	{
		this.x = x;
		this.y = y;
		this.jump = jump;
		this.lassoX = lassoX;
		this.lassoY = lassoY;
	}
}
