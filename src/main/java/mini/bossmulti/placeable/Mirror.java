/*
 * Provides a rotatable square mirror target that deflects cones. coned asks the cone to boost
 * along the mirror's unit facing vector and, on success, fires conedEvents, moves the cone to the
 * mirror's front edge and starts a recoil. beginStep keeps the previous angle so render can
 * interpolate rotation with Multiboss.interp, and step decays the recoil. The unit vector is
 * refreshed only by committed setAngle calls.
 */
package mini.bossmulti.placeable;

import bogus.core.BogusCore;

import fenlanix.util.EventDispatcher;

import mini.bossmulti.ConeProjectile;
import mini.bossmulti.Multiboss;
import mini.bossmulti.Target;
import mini.sleuth.game.entities.CellEntity;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.TextureLib;

public class Mirror extends EntityBase implements Placeable2D, Rotateable2D, Scaleable2D, Startable2D, Target {

	/* default */

	protected final V2D pos;

	public Mirror ( InstanceList list, V2D pos ) {
		super( list );
		this.pos = pos;
	}

	@Override
	public void destroy () {
		unregister();
		super.destroy();
	}

	/* step */

	@Override
	public void beginStep () {
		anglePrev = angle;
	}

	@Override
	public void step () {

		boostPrev = boost;
		// boost decays through approachDiv, then loses 0.01 more and is clamped, so it reaches
		// exactly 0 rather than only approaching it.
		if ( boost > 0 ) boost = Math.max( Calc.approachDiv( boost, 0, 2 ) - 0.01f, 0 );

	}

	@Override
	public void endStep () {
		// nothing
	}

	/* render */

	protected void translate () {
		BogusCore.egl.modelviewMatrix().translated( pos.p[0], pos.p[1], 0 );
	}

	@Override
	public void render () {

		BogusCore.egl.modelviewMatrix().push();
		translate();

		// Model units are scale/2 here, so the (1,1) translate below reaches the tile center, and
		// a boost of 1 pushes out by half the mirror size.
		BogusCore.egl.modelviewMatrix().scalef( scale / 2, scale / 2, 1 );

		// rotate about the center of the tile
		BogusCore.egl.modelviewMatrix().translatef( 1, 1, 0 );

		BogusCore.egl.modelviewMatrix().rotatef( CellEntity.lerp( anglePrev, angle, Multiboss.interp ), 0, 0, -1 );

		// push out along the facing direction while boosted
		BogusCore.egl.modelviewMatrix().translatef( boost, 0, 0 );

		BogusCore.egl.enableTexture2D( TextureLib.tex( "mirror" ), 0 );

		BogusCore.egl.unitSquare.render();

		BogusCore.egl.modelviewMatrix().pop();

	}

	/* placeable */

	@Override
	public void		setLocation ( double x, double y, boolean tentative ) {
		pos.set( (float) x, (float) y );
		// Re-registration happens only on committed moves, not on each tentative drag update.
		if ( !tentative ) {
			unregister();
			register();
		}
	}

	@Override
	public double	getX () {
		return pos.p[0];
	}

	@Override
	public double	getY () {
		return pos.p[1];
	}

	/* names */

	@Override
	public String getDefaultName () {
		return "Mirror";
	}

	private String name;

	@Override
	public String getName () {
		return name;
	}

	@Override
	public void setName ( String newName ) {
		name = newName;
	}

	/* rotateable */

	private float anglePrev = 0;
	float angle = 0;

	@Override
	public float getAngle () {
		return angle;
	}

	@Override
	public void setAngle ( float newAngle, boolean tentative ) {
		// Setting anglePrev as well keeps render from sweeping through the old angle on the next
		// frame.
		anglePrev = newAngle;
		angle = newAngle;
		if ( !tentative ) {
			unit.set( new double[] { Calc.dirX( 1.0, angle ), Calc.dirY( 1.0, angle ) } );
			unitAsV2F.set( unit.p );
		}
	}

	final V2D	unit = new V2D();
	final V2F	unitAsV2F = new V2F();

	float scale = 32f;

	float			boost = 0;
	float			boostPrev = boost;

	@Override
	public double getMinX () {
		return pos.p[0];
	}

	@Override
	public double getMaxX () {
		return pos.p[0] + scale;
	}

	@Override
	public double getMinY () {
		return pos.p[1];
	}

	@Override
	public double getMaxY () {
		return pos.p[1] + scale;
	}

	/* coned */

	public final EventDispatcher<Mirror, ConeProjectile> conedEvents = new EventDispatcher<>( this );

	public boolean destroyOnOverboost = true;

	@Override
	public void coned ( ConeProjectile cone ) {
		if ( cone.boost( unitAsV2F, this, destroyOnOverboost ) ) {
			conedEvents.dispatch( cone );
			boost = 1;
			// The cone is placed at the mirror's center, pushed half the size along unit: for a
			// 32-pixel mirror that is 16 pixels out from the center.
			cone.pos.set( pos.asV2F().add( scale / 2, scale / 2 ).add( unitAsV2F, scale / 2 ) );
			Multiboss.getClip( "mirror struck" ).play();
		}
	}

	/* scaleable */

	@Override
	public void setScale ( float newXScale, float newYScale, boolean tentative ) {
		// Only the x scale is kept, so the mirror stays square.
		scale = newXScale;
	}

	@Override
	public float getXScale () {
		return scale;
	}

	@Override
	public float getYScale () {
		return scale;
	}

	/* startable */

	@Override
	public void start () {
		register();
	}

}
