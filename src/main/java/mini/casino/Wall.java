/*
 * Represents a fixed 2D line segment that draws itself and pushes circular objects out of it. The
 * constructor precomputes the length, a unit forward vector and its perpendicular normal.
 * collideLine handles contact with the segment's interior and collideEndpoints handles contact
 * with its two ends; each returns a corrected position, or the input unchanged when there is no
 * overlap.
 */
package mini.casino;

import graphics.Shape;

import owg.util.euclidian.V2D;

public class Wall
{
	public final V2D start, end;
	public final double length;
	public final V2D forward, normal;
	
	public Wall(V2D start, V2D end)
	{
		assert !start.equals(end);
		
		this.start = start;
		this.end = end;
		this.length = start.distance(end);
		this.forward = end.clone().sub(start).multiply(1.0 / length);
		this.normal = forward.clone().perpendicular();
	}
	
	public void render()
	{
		Shape.drawLine(start.x(), start.y(), end.x(), end.y(), 2);
	}
	
	public V2D collideLine(V2D object, double objectRadius)
	{
		V2D offset = object.clone().sub(start);
		
		double offsetDotNormal = offset.dot(normal);
		if (Math.abs(offsetDotNormal) < objectRadius)
		{
			double offsetDotForward = offset.dot(forward);
			// The projection must fall strictly inside the segment: start (0,0), end (10,0),
			// object (4,1) and radius 3 give (4,3), on the object's side; an object exactly on the
			// line gets signum 0 and stays on it.
			if (offsetDotForward > 0 && offsetDotForward < length)
				return start.clone().add(forward, offsetDotForward).add(normal, objectRadius * Math.signum(offsetDotNormal));
		}
		return object;
	}
	
	public V2D collideEndpoints(V2D object, double objectRadius)
	{
		// Start is tested first, so an object touching both ends is pushed only from start.
		if (start.distance(object) < objectRadius)
		{
			return start.clone().add(object.clone().sub(start).normalize(), objectRadius);
		}
		if (end.distance(object) < objectRadius)
		{
			return end.clone().add(object.clone().sub(end).normalize(), objectRadius);
		}
		return object;
	}
}
