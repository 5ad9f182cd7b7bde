// Replaces the waark widget library's border widths (owg.waark.geom.WBorders): space kept free inside a panel's edges.
package owg.waark.geom;

public class WBorders
{
	public final int top, bottom, left, right;
	
	public WBorders(int top, int bottom, int left, int right)
	{
		this.top = top;
		this.bottom = bottom;
		this.left = left;
		this.right = right;
	}
}
