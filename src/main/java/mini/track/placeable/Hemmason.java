/*
 * Hemmason is an enemy that runs along the track's chain of points from a chosen start segment,
 * turns back when it heads toward a nearby player, and dies when the player touches it. On start
 * it waits for an alarm of 3 before setting its position, point, direction and full speed; until
 * then step does nothing. Each later step checks for a squish, fades a looping sound by distance
 * to the player, moves along the points and sets its height from the ground. A squish stores a
 * flag named after this entity, so a squished one destroys itself on later starts.
 */
package mini.track.placeable;

import audio.Audio;

import bogus.core.BogusCore;

import fenlanix.entity.EntityStatePosD;
import fenlanix.entity.FenlanixEntityPosD;
import fenlanix.util.LoopClip;

import mini.track.GroundQuad;
import mini.track.PointInfo;
import mini.track.Track;
import mini.track.fx.Explosion;
import mini.track.graphics.Billboard;
import mini.track.util.OnScreenTester;

import owg.util.data.property.Property;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.referencing.Reference;
import owg.util.editor2d.referencing.SingleReference;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

import world.World;
import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class Hemmason extends FenlanixEntityPosD.FenlanixEntityVXD<V3D> implements
	Placeable2D,
	Startable2D
{
	public final Property<Boolean> startReversed = new Property<>( false );
	public final Property<Double> maxSpeed = new Property<>( 4D );
	public final Reference<TrackSegment> startPoint = new SingleReference<>( TrackSegment.class );
	public final Property<Float> accelerationSpeed = new Property<>( .33f ), brakeSpeed = new Property<>( .66f );
	
	protected PointInfo pointInfo;
	/**
	 * dir is the current travel direction along the points: 1, -1, or 0 before the start alarm.
	 * targetDir is the wanted direction; while the two differ, the enemy brakes.
	 */
	byte dir = 0, targetDir;
	double spd;
	
	private final float scale = 4;
	private final GroundQuad groundQuad = new GroundQuad(
		new float[] { -1, -1, 0 },
		new float[] { 1, -1, 0 },
		new float[] { -1, 1, 0 },
		new float[] { 1, 1, 0 }
	);
	
	private final LoopClip invincibleClip = new LoopClip( Audio.getClip( "invinvple" ) );
	
	public Hemmason( final InstanceList list, final V2D pos ) {
		super( list, 0, pos.asV3D() );
		speed = new V3D();
	}
	
	@Override
	public void destroy() {
		super.destroy();
		
		// The looping clip is stopped when the enemy is destroyed, whether squished or removed at
		// start.
		invincibleClip.ensureStopped();
	}
	
	public boolean isSquished() {
		return World.TRACK.store().hasFlag( getFlagName() );
	}
	
	@Override
	public void setLocation( final double x, final double y, final boolean tentative ) {
		super.setLocation( x, y, tentative );
		
		updateGround();
	}
	
	@Override
	public void renderLerped( final EntityStatePosD<V3D> lerped ) {
		// Drawing is skipped when a 6 by 6 box around the position lies off screen.
		final double check = 3;
		if( !OnScreenTester.isOnScreen( lerped.pos.x() - check, lerped.pos.y() - check, lerped.pos.x() + check, lerped.pos.y() + check ) )
			return;
		
		final MatrixStack mvm = BogusCore.egl.modelviewMatrix();
		BogusCore.egl.pushAttribs( 3648L );
		
		BogusCore.egl.setColor( ColorF.WHITE );
		BogusCore.egl.setBlendMode( BlendMode.NORMAL );
		BogusCore.egl.setAlphaTestEnabled( false );
		// Depth writes stay off for the shadow quad, which is raised 0.1 above the ground quad.
		// They are turned back on before the sprite is drawn.
		BogusCore.egl.setDepthMask( false );
		
		// Shadow
		mvm.push();
		groundQuad.apply( mvm );
		mvm.translatef( 0, 0, .1f );
		BogusCore.egl.enableTexture2D( TextureLib.tex( "shadow" ), 0 );
		BogusCore.egl.unitSquare.render();
		mvm.pop();
		
		BogusCore.egl.setDepthMask( true );
		BogusCore.egl.setBlendMode( BlendMode.REPLACE );
		BogusCore.egl.setAlphaTestEnabled( true );
		BogusCore.egl.setAlphaTestThreshold( .03f );
		
		mvm.push();
		mvm.translated( lerped.pos.x(), lerped.pos.y(), lerped.pos.z() );
		mvm.scalef( scale, scale, scale );
		// After scaling, this lifts the sprite by one local unit, which is 4 world units.
		mvm.translatef( 0, 0, 1 );
		Billboard.apply( mvm );
		// The frame cycles through 8 frames every 30 counts of sixtystage; for example, sixtystage
		// 15 gives frame 4.
		BogusCore.egl.enableTexture2D( Track.track().hemmasonTex, (int)( ( Track.track().sixtystage / 30f ) * 8 ) % 8 );
		BogusCore.egl.unitSquare.render();
		mvm.pop();
		
		
		BogusCore.egl.popAttribs();
	}
	
	@Override
	public void step() {
		if( !isStarted )
			return;
		
		if( shouldBeSquished() ) {
			squish();
			return;
		}
		
		playInvincible();
		move();
		updateGround();
	}
	
	private double invincibleGain = 0;
	private void playInvincible() {
		final double distanceToPlayer = getDistanceToPlayer();
		
		// Within 100 units the gain rises by 0.1 each step up to 1; beyond it falls to 0
		// before the clip stops.
		if( distanceToPlayer < 100 ) {
			invincibleClip.ensurePlaying();
			invincibleGain = Math.min( 1, invincibleGain + .1 );
		} else {
			invincibleGain = Math.max( 0, invincibleGain - .1 );
			
			if( invincibleGain <= 0 )
				invincibleClip.ensureStopped();
			else
				invincibleClip.ensurePlaying();
		}
		
		// The gain reaches the clip scaled by 0.7, so full gain plays at 0.7.
		invincibleClip.clip.setPosition( state.pos.array(), invincibleGain * .7 );
	}
	
	private void move() {
		if( dir == 0 )
			return;
		
		final V2D pos = state.pos.asV2D();
		
		// Every point closer than one step's travel is skipped, so the enemy never aims at a point
		// it would overshoot. At speed 4, points within 4 units are passed by.
		while(
			pos.sqDistance( pointInfo.center ) < spd * spd
		) {
			pointInfo = pointInfo.getPointInfo( dir );
		}
		
		// The velocity points at the current target point with a length of spd.
		final V3D newSpeed = pointInfo
			.center
			.clone()
			.sub( pos )
			.normalize()
			.multiply( spd )
			.asV3D();
		
		speed.set( newSpeed );
		
		// A turn is only chosen while the enemy already travels the wanted way. It happens when
		// the player is within 100 units and the next point is closer to the player than the enemy
		// is, which means it is heading toward the player.
		if( targetDir == dir ) {
			final double pd = Track.track().player.pos.sqDistance( pos );
			
			if(
				pd < 100*100 && // close to player
				pd > Track.track().player.pos.sqDistance( pointInfo.center ) // next point is closer to the player
			) {
				targetDir *= -1;
				
				Audio.play( "hemmason skid", state.pos.p, 1, null, 1 );
			}
		}
		
		// Braking lowers spd by brakeSpeed each step until it drops below zero. Speed is then set
		// to 0, dir takes targetDir, and the nearest point is picked and stepped once in the new
		// direction. With speed 4 and a brake of 0.66 this takes 7 steps.
		if( targetDir != dir ) {
			spd -= brakeSpeed.get();
			if( spd < 0 ) {
				spd = 0;
				
				dir = targetDir;
				// spd is 0 at this point, so the search distance passed is 0.
				pointInfo = pointInfo.getClosestPoint( pos, spd / 2 );
				pointInfo = pointInfo.getPointInfo( dir );
			}
			
			return;
		}
		
		// Acceleration can pass maxSpeed by up to one increment; for example, 3.9 plus 0.33 gives
		// 4.23.
		if( spd < maxSpeed.get() )
			spd += accelerationSpeed.get();
	}
	
	private void updateGround() {
		// The ground quad is fitted at the current x and y with size scale, and its z becomes the
		// enemy's height.
		groundQuad.update( (float)state.pos.x(), (float)state.pos.y(), scale, 0 );
		state.pos.z( groundQuad.z );
	}
	
	private double getDistanceToPlayer() {
		return Track.track().player.pos.distance( state.pos.asV2D() );
	}
	
	private boolean shouldBeSquished() {
		// The enemy is squished when its centre is within the player's radius plus 1.
		if(
			getDistanceToPlayer() < Track.track().player.radius + 1
		)
			return true;
		
		return false;
	}
	
	private void squish() {
		// The flag is stored first so that later starts see the squish. Destroy stops the looping
		// sound before the death sound, the explosion and the grave entry follow.
		World.TRACK.store().addFlag( getFlagName() );
		destroy();
		Audio.play( "hemmason die", null, .9, null, 1 );
		new Explosion( list, state.pos.asV3F(), 8, 15 );
		
		Graveyard.addGrave( "Hemmason", Killable.HEMMASON );
	}
	
	private String getFlagName() {
		return "Hemmason " + getName();
	}
	
	@Override
	public void start() {
		if( isSquished() ) {
			destroy();
			return;
		}
		
		if( startPoint.get() == null )
			return;
		
		// Setup is delayed by an alarm of 3. Until it runs, isStarted stays false and step returns
		// at once.
		alarm( () -> {
			state.pos.set( startPoint.get().pos.asV3D() );
			pointInfo = startPoint.get().getPointInfo( 0 );
			
			targetDir = ( byte )( startReversed.get() ? -1 : 1 );
			dir = targetDir;
			spd = maxSpeed.get();
			isStarted = true;
		} ).start( 3 );
	}
	
	private boolean isStarted = false;
}
