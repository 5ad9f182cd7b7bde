/*
 * Cable segments are placed, scaled and rotated in the editor and chained through next/previous
 * links, but they are drawn by the track's shared cable segment renderer. Each change that could
 * alter their look marks that renderer dirty: a move, scale, angle, colour or z edit, a link
 * change, destroy or revive. The update method then recomputes the four cached points and the
 * mixed colour. The segment itself renders nothing and is created invisible.
 */
package mini.track.placeable;

import fenlanix.entity.FenlanixEntity;

import mini.track.Track;

import owg.util.Calc;
import owg.util.data.property.Property;
import owg.util.data.property.PropertyImmutable;
import owg.util.data.property.PropertyModifier;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.linking.Input;
import owg.util.editor2d.linking.Link;
import owg.util.editor2d.linking.LinkOwner;
import owg.util.editor2d.linking.Output;
import owg.util.editor2d.linking.SingleLink;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3F;
import owg.util.opengl.ColorF;

public class CableSegment extends FenlanixEntity implements
	Placeable2D,
	Scaleable2D,
	Rotateable2D,
	PropertyModifier<Object>,
	LinkOwner,
	WithSetZToGround
{
	/**
	 * Both colour properties and z name this object as their modifier, so every edit to them
	 * passes through parameterModification and marks the renderer dirty.
	 */
	public final Property<ColorF> topColor = new Property<>( this, ColorF.CYAN );
	public final Property<ColorF> bottomColor = new Property<>( this, ColorF.BOGUSBLUE );
	
	@Output
	public final Link<CableSegment, CableSegment> nextCableSegment = new SingleLink<>( this, CableSegment.class );
	@Input
	public final Link<CableSegment, CableSegment> previousCableSegment = new SingleLink<>( this, CableSegment.class );
	
	public final V2D pos;
	public final Property<Double> z = new Property<>( this, 0D );
	
	public CableSegment( final InstanceList list, final V2D pos ) {
		super( list );
		this.pos = pos;
		
		markDirty();
		setVisible( false );
	}
	
	@Override
	public void beginStep() {
	}
	
	@Override
	public void step() {
	}
	
	@Override
	public void render() {
	}
	
	@Override
	public void setLocation( final double x, final double y, final boolean tentative ) {
		pos.set( x, y );
		markDirty();
	}
	
	@Override
	public double getX() {
		return pos.x();
	}
	
	@Override
	public double getY() {
		return pos.y();
	}
	
	public float radius = 1;
	
	@Override
	public void setScale( final float newXScale, final float newYScale, final boolean tentative ) {
		// Only the x scale is used and its sign is dropped, so a mirrored scale of -3 gives a
		// radius of 3. The y scale is ignored and both getters report the radius.
		radius = Math.abs( newXScale );
		markDirty();
	}
	
	@Override
	public float getXScale() {
		return radius;
	}
	
	@Override
	public float getYScale() {
		return radius;
	}
	
	@Override
	public void destroy() {
		super.destroy();
		markDirty();
	}
	
	@Override
	public void revive() {
		super.revive();
		markDirty();
	}
	
	/**
	 * It is static because it reaches the renderer through Track.track() and touches no state of
	 * this segment.
	 */
	private static void markDirty() {
		Track.track().cableSegmentRenderer.markDirty();
	}
	
	@Override
	public Object parameterModification( final PropertyImmutable<?> param, final Object oldValue, final Object newValue ) {
		markDirty();
		// After the renderer is marked dirty, the new value is accepted unchanged.
		return newValue;
	}
	
	@Override
	public void linkChanged( final Link<?, ?> theLink, final byte evt ) {
		markDirty();
	}
	
	public final V3F bottom = new V3F();
	public final V3F top = new V3F();
	public final V3F right = new V3F();
	public final V3F left = new V3F();
	public float angle;
	public ColorF transitionColor;
	
	/**
	 * Example at (10, 20) with z 5, radius 1 and angle 0, taking fastSin(0) as 0 and fastCos(0) as
	 * 1: off is (0, -1, 0), bottom is (10, 20, 5), top is (10, 20, 7), right is (10, 19, 6) and
	 * left is (10, 21, 6). The transition colour is the halfway mix of the top and bottom colours.
	 */
	public void update() {
		transitionColor = topColor.get().deriveMix( bottomColor.get(), 0.5f );
		bottom.set( (float)getX(), (float)getY(), z.get().floatValue() );
		top.set( bottom ).add( 0, 0, radius * 2 );
		final V3F off = new V3F( Calc.fastSin( angle ), Calc.fastCos( angle ), 0 ).multiply( -radius );
		right.set( bottom ).add( off ).add( 0, 0, radius );
		left.set( bottom ).sub( off ).add( 0, 0, radius );
	}

	@Override
	public float getAngle() {
		return angle;
	}

	@Override
	public void setAngle( final float newAngle, final boolean tentative ) {
		// A change of angle alone marks the renderer dirty.
		angle = newAngle;
		markDirty();
	}
}
