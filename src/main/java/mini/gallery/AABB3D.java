/*
 * Describes an axis-aligned 3D box by its six bounds, with an overlap test and a readable dump of
 * the three ranges.
 */
package mini.gallery;

public interface AABB3D
{
	double getMinX();
	double getMaxX();
	double getMinY();
	double getMaxY();
	double getMinZ();
	double getMaxZ();
	
	default boolean hasUnion(AABB3D a)
	{
		// Comparisons are inclusive, so boxes that only share a face count as overlapping.
		return a.getMinX() <= getMaxX() && a.getMaxX() >= getMinX() 
				&& a.getMinY() <= getMaxY() && a.getMaxY() >= getMinY() 
				&& a.getMinZ() <= getMaxZ() && a.getMaxZ() >= getMinZ();
	}
	
	default String asString()
	{
		return this+" {["+getMinX()+","+getMaxX()+"], ["+getMinY()+", "+getMaxY()+"], ["+getMinZ()+", "+getMaxZ()+"]}";
	}
}
