/*
 * Draws a banana model that spins one degree per step about the z axis, wrapping at 360, at height
 * 5.4 and scale 0.7.
 */
package mini.breakout;

import bogus.core.BogusCore;

import fenlanix.deprecated.Entity;

import owg.util.opengl.ObjModel;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;

public class Banaan extends Entity {

	private Tex texture;
	private ObjModel model;

	public Banaan(double x, double y) {
		super(x, y);
		texture = TextureLib.tex("banaan");
		model = ObjModel.get(BogusCore.egl, Global.contentRelative("banaan.obj"), null, null);
		model.useMaterials = false;
		setDepth(103);
	}

	@Override
	public void step() {
		angle = (angle + 1) % 360;
	}
	
	@Override
	public void render() {
		// Push and pop keep this transform from leaking into later entities; the angle is
		// converted from degrees to radians for rotatef.
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.enableTexture2D(texture, 0);
		BogusCore.egl.modelviewMatrix().translated(x, y, 5.4);
		BogusCore.egl.modelviewMatrix().rotatef(angle * 0.017453292F, 0, 0, 1);
		BogusCore.egl.modelviewMatrix().scalef(0.7F, 0.7F, 0.7F);
		model.render();
		BogusCore.egl.modelviewMatrix().pop();
	}

}
