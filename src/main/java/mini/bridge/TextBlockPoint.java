/*
 * Serves as one corner in a closed ring of fixed points, each storing itself in a shared array at
 * its index so that getNext wraps from the last slot back to the first.
 */
package mini.bridge;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.V2D;

public class TextBlockPoint extends FixedPoint implements Ephemeral
{
	private TextBlockPoint[] points;
	private int index;
	
	V2D dir;
	double length;
	
	public TextBlockPoint(InstanceList list,  V2D pos,  TextBlockPoint[] points, int index)
	{
		super(list, pos);
		
		this.points = points;
		this.index = index;
		points[index] = this;
		
		setVisible(false);
	}
	
	@Override
	public FixedPoint getNext()
	{
		return points[(index+1) % points.length];
	}
	
	/**
	 * Works out the unit direction and distance to the next point once, on first use, so every
	 * slot of the array must be filled by then; a zero distance leaves dir as the zero vector.
	 */
	private void validate()
	{
		if (dir == null)
		{
			dir = getNext().pos.clone().sub(pos);
			length = dir.len();
			if (length != 0)
			{
				dir.multiply(1.0 / length);
			}
		}
	}
	
	@Override
	public V2D getDir()
	{
		validate();
		return dir;
	}
	
	@Override
	public double getLength()
	{
		validate();
		return length;
	}
}
