// Replaces the waark widget library's rectangle (owg.waark.geom.WRectangle): an integer area, x and y at its top left.
package owg.waark.geom;

public class WRectangle
{
	public int x, y, width, height;
	
	public WRectangle(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	public boolean contains(WCoordinate c)
	{
		return contains(c.x, c.y);
	}
	
	public boolean contains(int px, int py)
	{
		return px >= x && py >= y && px < x + width && py < y + height;
	}
}
