// Replaces the waark widget library's point (owg.waark.geom.WCoordinate): an integer position or size.
package owg.waark.geom;

public class WCoordinate
{
	public int x, y;
	
	public WCoordinate(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
