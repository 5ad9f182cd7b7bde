/*
 * A scriptable trigger circle calls its bound CollisionHandler's onEnter when the player's circle
 * starts to overlap it and onLeave when the overlap ends, testing once per step. It draws as a
 * half-transparent red circle in the editor and hides itself on start.
 */
package mini.track.placeable;

import bogus.core.BogusCore;

import graphics.Shape;

import fenlanix.entity.EntityStatePosD;
import fenlanix.entity.py.BoundPythonScriptPlaceable;

import mini.track.CollisionHandler;
import mini.track.Track;
import mini.track.Truck;

import owg.util.editor2d.Editor2D;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class CollisionCircle extends BoundPythonScriptPlaceable<CollisionHandler> implements
	Scaleable2D,
	Startable2D
{
	private float radius = 8;
	
	public CollisionCircle( final InstanceList list, final Editor2D editor, final V2D pos ) {
		super( list, editor, pos, 0, CollisionHandler.class );
	}
	
	@Override
	public void renderLerped( final EntityStatePosD<V2D> lerped ) {
		BogusCore.egl.setColor( ColorF.RED.deriveAlpha( .5f ) );
		Shape.drawCircle( (float)lerped.pos.x(), (float)lerped.pos.y(), radius );
		BogusCore.egl.setColor( ColorF.WHITE );
	}
	
	private boolean previousColliding;
	
	@Override
	public void step() {
		final Truck player = Track.track().player;
		// Overlap means the centre distance is below the sum of both radii. With radius 8 and a
		// player radius of 2 it triggers under 10 units, and exactly 10 counts as outside.
		final boolean colliding = state.pos.distance( player.pos ) < radius + player.radius;
		
		if( !previousColliding && colliding )
			getImplementation().onEnter();
		else if( previousColliding && !colliding )
			getImplementation().onLeave();
		
		// Keeping the last result makes the callbacks fire on the edge only: staying inside for
		// many steps calls onEnter once.
		previousColliding = colliding;
	}
	
	@Override
	public void setScale( final float newXScale, final float newYScale, final boolean tentative ) {
		// The radius is the mean of both scales, so scaling to 6 by 10 gives 8.
		radius = ( newXScale + newYScale ) / 2;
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
	public void start() {
		// The returned implementation is discarded; only the call is wanted here, made before the
		// first step.
		getImplementation();
		
		setVisible( false );
	}
}
