/*
 * Opponent figure starting at (704, 416) that moves right by hspd each step and renders with a
 * cosine wobble and a shadow. Bogus replaces its model and sets hspd when the win triggers.
 */
package mini.boring;

import bogus.core.BogusCore;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.euclidian.V2D;
import owg.util.opengl.ObjModel;

import world.Global;

public class Borgus extends EntityBase {
	V2D location;
	ObjModel model = ObjModel.get(BogusCore.egl, Global.contentRelative("borgus.obj"), null, null);
	long time = 0;

	public Borgus() {
		super(Boring.me.list, 0);
		location = new V2D(704, 416);
	}

	@Override
	public void beginStep() {}

	@Override
	public void step() {
		time++;
		location.p[0] += hspd;
	}

	@Override
	public void endStep() {}

	@Override
	public void render() {
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(location.x(), location.y() + Boring.me.bounce.y(1), 0);
		BogusCore.egl.modelviewMatrix().scalef(32, 32, 32);
		// Base yaw is π/6, with sways of amplitude 0.1 at two different rates on the two axes.
		BogusCore.egl.modelviewMatrix().rotatef(0.5235988f + Calc.fastCos(time / 31f) * .1f, 0, 1, 0);
		BogusCore.egl.modelviewMatrix().rotatef(1.5707964f + Calc.fastCos(time / 11f) * .1f, 1, 0, 0);
		Boring.drawShadowingModel(model, -1.25f);
		BogusCore.egl.modelviewMatrix().pop();

	}

	/**
	 * Zero until Bogus.step sets it in fun mode.
	 */
	public double hspd;
}
