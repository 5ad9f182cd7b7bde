/*
 * Provides a target that sways and recoils. step cycles a sine-based tilt every 80 steps and eases
 * a struck offset back toward zero; coned adds a hitting cone's speed to that offset and destroys
 * the cone. renderLerped draws the model at the position plus the offset. Its hit box is a
 * 64-pixel square centered on the position and ignores the offset.
 */
package mini.bossmulti.placeable;

import bogus.core.BogusCore;

import fenlanix.entity.EntityStatePosD;
import fenlanix.entity.FenlanixEntityPosD;

import mini.bossmulti.ConeProjectile;
import mini.bossmulti.Target;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ObjModel;

import world.Global;

public class Mine extends FenlanixEntityPosD<V2D, Mine.State> implements Target, Placeable2D, Startable2D {

	public static class State extends EntityStatePosD<V2D> {
		public float angle;
		public V2D struck = new V2D();

		public State ( V2D pos ) {
			super( pos );
		}

	}

	private final ObjModel model = ObjModel.get( BogusCore.egl, Global.contentRelative( "mine.obj" ), null, null );

	private static final float RADIUS = 32f; // half extent of the bounding box

	/**
	 * The cycle is 10 times 8, or 80 steps; counter wraps at 80, so prog runs from 0 up to just
	 * under 2π.
	 */
	private static final short UPDATE_EVERY_FRAMES = 10, UPDATES_IN_FULL_CYCLE = 8, MAXIMUM_COUNTER_VALUE = UPDATE_EVERY_FRAMES * UPDATES_IN_FULL_CYCLE;

	private short counter;

	public Mine ( InstanceList list, V2D pos ) {
		super( list, new State( pos ) );
	}

	@Override
	public void step () {

		counter++;
		if ( counter >= MAXIMUM_COUNTER_VALUE ) counter = 0;
		float prog = (float) counter / MAXIMUM_COUNTER_VALUE * 2 * (float) Math.PI;
		this.state.angle = Calc.fastSin( prog );

		// The offset is pulled toward zero with a rate argument of half its length but never below
		// 1, so large hits shrink faster.
		this.state.struck.accelerateTowards( V2D.ZERO, Math.max( 1.0, this.state.struck.len() / 2 ) );

	}

	@Override
	public void coned ( ConeProjectile cone ) {
		this.state.struck.add( cone.speed.asV2D() );
		cone.destroy();
	}

	@Override
	public void renderLerped ( State lerped ) {

		MatrixStack mvm = BogusCore.egl.modelviewMatrix();
		mvm.push();

		V2D pos = lerped.pos.clone().add( lerped.struck );
		mvm.translated( pos.x(), pos.y(), 0 );
		mvm.rotatef( (float) Math.PI / 2, 1, 0, 0 );
		mvm.scalef( RADIUS, RADIUS, RADIUS );
		// The tilt combines the sway, scaled by 0.4, with a lean from the horizontal recoil,
		// scaled by 0.1.
		double angle = ( lerped.angle * 0.4 - lerped.struck.x() * 0.1 );
		mvm.rotated( angle, 0, 0, 1 );

		model.render();

		mvm.pop();

	}

	/* Target */

	@Override
	public void start () {
		Target.super.register();
	}

	@Override
	public void destroy () {
		super.destroy();
		Target.super.unregister();
	}

	@Override
	public double getMinX () {
		return this.state.pos.x() - RADIUS;
	}

	@Override
	public double getMaxX () {
		return this.state.pos.x() + RADIUS;
	}

	@Override
	public double getMinY () {
		return this.state.pos.y() - RADIUS;
	}

	@Override
	public double getMaxY () {
		return this.state.pos.y() + RADIUS;
	}

}
