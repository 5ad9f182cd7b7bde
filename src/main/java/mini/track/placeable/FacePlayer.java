/*
 * A hidden helper turns one referenced rotateable object to face the player, plus an optional
 * offset angle. Each step, while enabled and while the player is near that object, the angle moves
 * toward the desired heading by at most deltaAngle. Calling snap sets the angle there at once.
 * Nothing happens when no object is referenced.
 */
package mini.track.placeable;

import bogus.core.BogusCore;

import fenlanix.entity.EntityStatePosF;
import fenlanix.entity.FenlanixEntityPosF;
import fenlanix.entity.Touchable16;

import mini.track.Track;

import owg.util.Calc;
import owg.util.data.property.Property;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.referencing.Reference;
import owg.util.editor2d.referencing.SingleReference;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.TextureLib;

public class FacePlayer extends FenlanixEntityPosF.FenlanixEntityVXF<V2F> implements
	Placeable2D,
	Touchable16,
	Startable2D
{
	public final Property<Float> offsetAngle = new Property<>( 0f );
	
	public final Reference<Rotateable2D> rotateable = new SingleReference<>( Rotateable2D.class );
	public final Property<Float> deltaAngle = new Property<>( .1f );
	
	public FacePlayer( final InstanceList list, final V2D pos ) {
		super( list, pos.asV2F() );
	}
	
	@Override
	public void renderLerped( final EntityStatePosF<V2F> lerped ) {
		BogusCore.egl.enableTexture2D( TextureLib.tex( "face player" ), 0 );
		// The marker is drawn 16 units up at size 8.
		BogusCore.egl.unitSquare.render( state.pos.asV3F().z( 16 ), 8 );
	}
	
	public boolean enabled = true;
	
	@Override
	public void step() {
		if( rotateable.isEmpty() || !enabled )
			return;
		
		// The range check below compares the squared distance with 64*64*2 = 8192. The player must
		// therefore be closer than about 90.5 units (64 times the square root of 2) for the object
		// to turn.
		final Rotateable2D r = rotateable.get();
		
		// Only turn while the player is near the rotated object
		if( Calc.sqDist( r.getX() - Track.track().player.getX(), r.getY() - Track.track().player.getY() ) >= 64*64*2 )
			return;
		
		// Each step turns the object at most deltaAngle (0.1 by default) toward the desired angle.
		r.setAngle( Calc.approachAngleLin( r.getAngle(), getDesiredAngle( r ), deltaAngle.get() ) );
	}
	
	public void snap() {
		if( rotateable.isEmpty() )
			return;
		
		final Rotateable2D r = rotateable.get();
		
		r.setAngle( getDesiredAngle( r ) );
	}
	
	/**
	 * The desired angle is the direction from the rotated object to the player, as given by
	 * Calc.dir, plus offsetAngle.
	 */
	private float getDesiredAngle( final Rotateable2D rotateable ) {
		return offsetAngle.get() + (float)Calc.dir( rotateable.getX(), rotateable.getY(),  Track.track().player.getX(), Track.track().player.getY() );
	}
	
	@Override
	public void start() {
		setVisible( false );
	}
}
