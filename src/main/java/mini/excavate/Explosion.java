/*
 * A short-lived explosion effect: on creation it plays the explosion sound at a pitch between 0.9
 * and 1.1. It then advances one image of the explode texture per step and destroys itself when the
 * index reaches the texture's image count.
 */
package mini.excavate;

import audio.Audio;

import bogus.core.BogusCore;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3D;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Explosion extends EntityBase {
	final Excavate ex;
	Tex tex;
	int image;
	V3D pos;
	public Explosion(Excavate ex, InstanceList list, V3D pos) {
		super(list);
		this.ex = ex;
		this.pos = pos;
		this.tex = TextureLib.tex("explode");
		this.image = 0;
		Audio.play("explosion", pos.p, 1, V3D.ZERO.p, 0.9+0.2*Math.random());
	}

	@Override
	public void beginStep() {}

	@Override
	public void step() {
		++this.image;
		if(this.image >= this.tex.length) this.destroy();
	}

	@Override
	public void endStep() {}

	@Override
	public void render() {
		BogusCore.egl.setColor(ColorF.WHITE);
		BogusCore.egl.enableTexture2D(this.tex, this.image);
		BogusCore.egl.setCullFaceEnabled(false);
		MatrixStack mvm = BogusCore.egl.modelviewMatrix();
		mvm.push();
		mvm.translated(this.pos.x(), this.pos.y(), this.pos.z());
		BogusCore.egl.unitSquare.render();
		// Each quarter turn builds on the previous one, so the three squares sit at right angles
		// to each other; culling is off so their backs draw too.
		mvm.rotatef(1.5707964f, 1, 0, 0);
		BogusCore.egl.unitSquare.render();
		mvm.rotatef(1.5707964f, 0, 1, 0);
		BogusCore.egl.unitSquare.render();
		mvm.pop();
		BogusCore.egl.disableTexture();
		BogusCore.egl.setCullFaceEnabled(true);
	}
}
