/*
 * Fence-like wall piece placed in the editor: each segment links to any number of next segments,
 * forming straight walls between their positions, and its mesh lives in the track's shared
 * wallSegmentRenderer. Changes to height, type or position update this mesh and the meshes of
 * previous segments, whose walls end here. Trucks collide with each line to a next segment, or
 * with the post alone when no line is hit.
 */
package mini.track.placeable;

import mini.track.Solid;
import mini.track.Track;
import mini.track.Truck;

import owg.util.data.property.Property;
import owg.util.data.property.PropertyImmutable;
import owg.util.data.property.PropertyModifier;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.linking.Input;
import owg.util.editor2d.linking.Link;
import owg.util.editor2d.linking.LinkOwner;
import owg.util.editor2d.linking.LinkSet;
import owg.util.editor2d.linking.Output;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;

public class WallSegment extends EntityBase
		implements Placeable2D, Solid, PropertyModifier<Object>, LinkOwner,
		WithSetZToGround
{
	public enum Type
	{
		WHITE_PICKET_FENCE(15, 7),
		BARBED_WIRE(15, 7),
		INVISIBLE(15, 7),
		CHAIN_LINK_FENCE(15.5f, 11),
		CHEAP_WOOD_FENCE(15, 3.9f),
		;

		public final float width, height;


		private Type(final float width, final float height)
		{
			this.width = width;
			this.height = height;
		}
	}




	/**
	 * Base height of the wall; each change is copied into pos.z.
	 */
	public final Property<Double> z = new Property<>(this, 0.0);
	public final Property<Type> type = new Property<>(this, Type.class, Type.WHITE_PICKET_FENCE);

	@Output
	public final LinkSet<WallSegment, WallSegment> nextWallSegments = new LinkSet<>(this, WallSegment.class);

	@Input
	public final LinkSet<WallSegment, WallSegment> previousWallSegments = new LinkSet<>(this, WallSegment.class);

	/**
	 * x and y come from placement; z follows the z property.
	 */
	public final V3D pos;




	public WallSegment(final InstanceList instanceList, final V2D pos)
	{
		super(instanceList);
		this.pos = pos.asV3D();
		createMesh();
	}


	/**
	 * Scratch vectors shared by every instance and overwritten on each testCollisions call.
	 */
	private static final V2D tempVector0 = new V2D();
	private static final V2D tempVector1 = new V2D();

	@Override
	public void testCollisions(final Truck truck)
	{
		tempVector0.set(pos.x(), pos.y());

		boolean collided = false;

		for(final Link<? extends WallSegment, ? super WallSegment> link : nextWallSegments)
		{
			final WallSegment wallSegment = link.getOwner();
			tempVector1.set(wallSegment.pos.x(), wallSegment.pos.y());
			// Results are OR-ed, so a hit on any line skips the point test below.
			collided |= truck.testLine(tempVector0, tempVector1, 0.005);
		}

		// An unlinked segment, or one missed by every line, still collides as a single post.
		if(!collided) truck.testPoint(tempVector0, 0.005);
	}




	@Override
	public void beginStep()
	{
	}




	@Override
	public void step()
	{
	}




	@Override
	public void endStep()
	{
	}




	@Override
	public void render()
	{
	}




	@Override
	public void destroy()
	{
		super.destroy();
		// Previous segments are updated before this mesh is removed, since their walls run to this
		// position.
		invalidatePreviousMeshes();
		destroyMesh();
	}




	@Override
	public void revive()
	{
		super.revive();
		createMesh();
	}




	@Override
	public Object parameterModification(final PropertyImmutable<?> param, final Object oldValue, final Object newValue)
	{
		// Height and type both change this wall and the walls of previous segments that end at it.
		if(param == z)
		{
			invalidateMesh();
			invalidatePreviousMeshes();
			pos.z(((Double)newValue).doubleValue());
		}
		else if(param == type)
		{
			invalidateMesh();
			invalidatePreviousMeshes();
		}

		return newValue;
	}




	@Override
	public void linkChanged(final Link<?, ?> theLink, final byte evt)
	{
		// Any link change rebuilds only this segment's mesh.
		invalidateMesh();
	}




	private void invalidatePreviousMeshes()
	{
		for(final Link<? extends WallSegment, ? super WallSegment> link : previousWallSegments)
		{
			final WallSegment wallSegment = link.getOwner();
			wallSegment.invalidateMesh();
		}
	}




	protected void invalidateMesh()
	{
		Track.track().wallSegmentRenderer.update(this);
	}




	private void destroyMesh()
	{
		Track.track().wallSegmentRenderer.remove(this);
	}




	private void createMesh()
	{
		Track.track().wallSegmentRenderer.add(this);
	}




	@Override
	public void setLocation(final double x, final double y, final boolean tentative)
	{
		// Tentative drags are ignored entirely; position and meshes change only on the final call.
		if(tentative) return;
		pos.x(x);
		pos.y(y);
		invalidateMesh();
		invalidatePreviousMeshes();
	}


	private double minX, minY, maxX, maxY;


	/**
	 * Box over this position and every next position, x and y only; the bounds stay 0 until this
	 * runs. A segment at (0,0) linked to (10,-5) gives x 0..10 and y -5..0.
	 */
	public void updateBounds()
	{
		minX = pos.x();
		minY = pos.y();
		maxX = pos.x();
		maxY = pos.y();

		for(final Link<? extends WallSegment, ? super WallSegment> link : nextWallSegments)
		{
			final WallSegment wallSegment = link.getOwner();
			minX = Math.min(minX, wallSegment.pos.x());
			minY = Math.min(minY, wallSegment.pos.y());
			maxX = Math.max(maxX, wallSegment.pos.x());
			maxY = Math.max(maxY, wallSegment.pos.y());
		}
	}

	@Override
	public boolean equals(final Object o)
	{
		if(this == o) return true;

		if(o == null || getClass() != o.getClass()) return false;

		final WallSegment that = (WallSegment)o;

		// Equal by id, so a distinct instance with the same id counts as equal; hashCode uses the
		// same id to agree with this.
		if(this.id == that.id) return true;

		return false;
	}




	@Override
	public int hashCode()
	{
		return Long.hashCode(this.id);
	}




	@Override
	public double getX()
	{
		return pos.x();
	}




	@Override
	public double getY()
	{
		return pos.y();
	}




	@Override
	public double getMinX()
	{
		return minX;
	}




	@Override
	public double getMaxX()
	{
		return maxX;
	}




	@Override
	public double getMinY()
	{
		return minY;
	}




	@Override
	public double getMaxY()
	{
		return maxY;
	}

	/**
	 * Null until setName; getDefaultName supplies the class's simple name instead.
	 */
	private String name = null;

	@Override
	public String getDefaultName()
	{
		return getClass().getSimpleName();
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void setName(final String newName)
	{
		name = newName;
	}
}
