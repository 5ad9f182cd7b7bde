/*
 * Draws an OBJ model under its own pushed transform. It draws either plainly or through the shared
 * shadowing routine with a stored depth offset. The shorter overloads fill in a uniform scale or
 * zero rotation.
 */
package mini.ads;

import bogus.core.BogusCore;

import mini.boring.Boring;

import owg.util.opengl.ObjModel;

public class ModelRender {
	private final ObjModel model;
	private boolean shadowEnabled;
	private float dz;
	
	public ModelRender(ObjModel model) {
		this.model = model;
	}
	
	/**
	 * dz is only read while shadows are enabled.
	 */
	public void setShadowEnabled(boolean enabled, float dz) {
		this.shadowEnabled = enabled;
		this.dz = dz;
	}
	
	/**
	 * Each matrix call applies to the vertices before the earlier calls do. So the model is
	 * rotated about x, then y, then z, then scaled, and finally translated. The pop restores the
	 * caller's matrix.
	 */
	public void render(double x, double y, double z, float xscale, float yscale, float zscale, float xrot, float yrot, float zrot) {
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(x, y, z);
		BogusCore.egl.modelviewMatrix().scalef(xscale, yscale, zscale);
		BogusCore.egl.modelviewMatrix().rotatef(zrot, 0, 0, 1);
		BogusCore.egl.modelviewMatrix().rotatef(yrot, 0, 1, 0);
		BogusCore.egl.modelviewMatrix().rotatef(xrot, 1, 0, 0);
		if (shadowEnabled) Boring.drawShadowingModel(model, dz);
		else model.render();
		BogusCore.egl.modelviewMatrix().pop();
	}
	
	public void render(double x, double y, double z, float xscale, float yscale, float zscale) {
		render(x, y, z, xscale, yscale, zscale, 0, 0, 0);
	}
	
	public void render(double x, double y, double z, float scale) {
		render(x, y, z, scale, scale, scale);
	}
	
	public void render(double x, double y, double z, float scale, float xrot, float yrot, float zrot) {
		render(x, y, z, scale, scale, scale, xrot, yrot, zrot);
	}
}
