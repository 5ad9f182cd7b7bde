package mini.bossmulti;

import bogus.core.BogusCore;

/**
 * Objects that cone projectiles hit, kept in the Multiboss targets quadtree under their own box.
 * health shows half the texture width shifted by 1-prog, so prog 1 shows the left half and prog 0
 * the right.
 */
public interface Target extends AABB2D{
	void coned(ConeProjectile bullet);
	default AABB2D getTargetVersusConeBB() {return this;}
	default void register() {Multiboss.instance(Multiboss.class).targets.add(this, this);}
	default void unregister() {Multiboss.instance(Multiboss.class).targets.remove(this, this);}
	static void health(float prog) {
		BogusCore.egl.textureMatrix().push();
		BogusCore.egl.textureMatrix().scalef(0.5f,1,1);
		BogusCore.egl.textureMatrix().translatef(1-prog,0,0);
		BogusCore.egl.nwSquare.render();
		BogusCore.egl.textureMatrix().pop();
	}
}
