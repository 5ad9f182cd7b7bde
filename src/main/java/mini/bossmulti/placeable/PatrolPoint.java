/*
 * An invisible, editor-placed waypoint on a worm's patrol route, which does nothing each step.
 * Points chain through the next and previous links. The first point, having no previous point,
 * reports the worm on its patrol link as its predecessor, so walking previous() ends at the worm.
 * Each point supplies its position and a frame count.
 */
package mini.bossmulti.placeable;

import fenlanix.entity.EntityState;
import fenlanix.entity.LerpedFenlanixEntity;

import mini.bossmulti.Patrollable;

import owg.util.data.property.Property;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.linking.Input;
import owg.util.editor2d.linking.Intangible;
import owg.util.editor2d.linking.Link;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.LinkSet;
import owg.util.editor2d.linking.Output;
import owg.util.editor2d.linking.SingleLink;
import owg.util.euclidian.V2D;

/*
 * Serves as a point on a worm's patrol route.
 */
public class PatrolPoint extends LerpedFenlanixEntity<EntityState> implements
		Patrollable
{
	@Input
	private final Link<PatrolPoint, Worm>	patrol	= new LinkSet<>(
														this,
														Worm.class);

	@Input
	@Intangible
	private final SingleLink<PatrolPoint, Patrollable>	previous	= new SingleLink<>(
																		this,
																		Patrollable.class,
																		LinkConstraints.noSelfReferences);

	@Output
	private final SingleLink<PatrolPoint, Patrollable>	next	= new SingleLink<>(
																		this,
																		Patrollable.class,
																		LinkConstraints.noSelfReferences);

	/**
	 * An editable frame count, 30 unless changed, returned by getPatrolFrames.
	 */
	private final Property<Short>	patrolTimeFrames	= new Property<>(
																(short)30);

	/**
	 * Held by reference, not copied: setLocation mutates the vector the caller passed in, and
	 * getPatrolPoint hands out that same vector.
	 */
	final V2D	pos;

	public PatrolPoint(InstanceList list, V2D pos)
	{
		super(list);
		this.pos = pos;
	}

	@Override
	public void step()
	{}

	@Override
	public boolean isVisible()
	{
		return false;
	}

	@Override
	public void renderLerped(EntityState lerped)
	{}

	@Override
	public void setLocation(double x, double y, boolean tentative)
	{
		pos.set(x, y);
	}

	@Override
	public double getX()
	{
		return pos.p[0];
	}

	@Override
	public double getY()
	{
		return pos.p[1];
	}

	@Override
	public V2D getPatrolPoint()
	{
		return pos;
	}

	@Override
	public Patrollable next()
	{
		return next.getOppositeOwner();
	}

	@Override
	public Patrollable previous()
	{
		// A linked previous point wins. Only when none is linked does the worm link stand in, and
		// that may be null too.
		Patrollable p = previous.getOppositeOwner();

		if (p == null)
			return patrol.getOppositeOwner();
		else
			return p;
	}

	@Override
	public short getPatrolFrames()
	{
		return patrolTimeFrames.get();
	}
}
