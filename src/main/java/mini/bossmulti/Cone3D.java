/*
 * Draws the cone model in stacked passes: a base pass, multiply passes repeated per whole unit of
 * orange, an additive pass at white alpha, then multiply passes per unit of nust. Each pass uses a
 * different frame of the "cone3d" texture, and all render state is restored at the end.
 */
package mini.bossmulti;

import bogus.core.BogusCore;

import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.ObjModel;
import owg.util.opengl.TextureLib;

import world.Global;

public class Cone3D {

	public Cone3D() {
		cone.useMaterials = false;
	}

	/**
	 * Field initializers run before the constructor body, so the model is already loaded when the
	 * constructor changes it.
	 */
	final ObjModel cone = ObjModel.get(BogusCore.egl, Global.contentRelative("cone3d.obj"), null, null);

	public float orange;
	public float white;
	public float nust;

	public void render() {
		// The fields are copied to locals because the loops below count them down, and the fields
		// must stay unchanged.
		float orange = this.orange;
		float white = this.white;
		float nust = this.nust;

		BogusCore.egl.pushAttribs(2112L);
		BogusCore.egl.setBlendMode(BlendMode.NORMAL);
		BogusCore.egl.setColor(ColorF.WHITE);
		BogusCore.egl.enableTexture2D(TextureLib.tex("cone3d"), 0);
		cone.render();
		BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
		BogusCore.egl.enableTexture2D(TextureLib.tex("cone3d"), 1);
		// One pass per started unit, for example orange 2.5 gives alphas 1, 1 and 0.5.
		while(orange > 0) {
			BogusCore.egl.setColor(ColorF.WHITE.deriveAlpha(Math.min(1, orange)));
			cone.render();
			orange -= 1;
		}
		BogusCore.egl.setBlendMode(BlendMode.ADD);
		BogusCore.egl.setColor(ColorF.WHITE.deriveAlpha(white));
		BogusCore.egl.enableTexture2D(TextureLib.tex("cone3d"), 2);
		cone.render();
		BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
		BogusCore.egl.enableTexture2D(TextureLib.tex("cone3d"), 3);
		while(nust > 0) {
			BogusCore.egl.setColor(ColorF.WHITE.deriveAlpha(Math.min(1, nust)));
			cone.render();
			nust -= 1;
		}

		BogusCore.egl.popAttribs();
	}

}
