/*
 * Draws a second character model that moves by its velocity each step and keeps its fixed
 * 65-degree facing.
 */
package mini.breakout;

import bogus.core.BogusCore;

import fenlanix.deprecated.Entity;

import owg.util.euclidian.V3D;
import owg.util.opengl.ObjModel;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;

public class Borgus extends Entity {
	
	private Tex texture;
	private ObjModel model;
	
	public Borgus(double x, double y) {
		super(x, y);
		texture = TextureLib.tex("borgus");
		model = ObjModel.get(BogusCore.egl, Global.contentRelative("borgus.obj"), null, null);
		model.useMaterials = false;
		angle = 65;
		setDepth(102);
	}

	/**
	 * Gives the same point render places the model at, height 2.48.
	 */
	public V3D pos() {
		return new V3D(x, y, 2.48);
	}
	
	@Override
	public void step() {
		x += hspeed;
		y += vspeed;
		
	}

	@Override
	public void render() {
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.enableTexture2D(texture, 0);
		BogusCore.egl.modelviewMatrix().translated(x, y, 2.48);
		// The negative y scale mirrors this model, unlike the one drawn in Bogus.render.
		BogusCore.egl.modelviewMatrix().scalef(0.2F, -0.2F, 0.2F);
		BogusCore.egl.modelviewMatrix().rotatef(angle * 0.017453292F, 0, 0, 1);
		model.render();
		BogusCore.egl.modelviewMatrix().pop();
	}
	
	
	
}
