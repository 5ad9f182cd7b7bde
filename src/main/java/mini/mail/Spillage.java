/*
 * Plays a skeletal shatter animation whose bones each carry one box from Mail.me.boxList. The
 * armature holds frame 0 until shatter is called, then step advances and blends frames up to 600
 * while render draws a box at every non-root bone.
 */
package mini.mail;

import audio.Audio;

import bogus.core.BogusCore;

import owg.util.editor2d.EntityBase;
import owg.util.opengl.Armature;
import owg.util.opengl.Bone;

import world.Global;

public class Spillage extends EntityBase {

	private final float S = 5;
	private final Armature armature = Armature.get(Global.contentRelative("spillage.bvh"));
	private float frame;
	private boolean shatter = false;

	public Spillage() {
		super(Mail.me.getList());
		final Bone root = armature.getBone("__0");
		root.scale = S;
		// Poses the armature at frame 0 so the intact pile renders before any shatter.
		armature.computeFrame(0, 1, false);
	}
	
	public void shatter() {
		this.shatter = true;
		Audio.play("glassBreak", null, 1, null, 1);
	}

	@Override
	public void beginStep() {
	}

	@Override
	public void step() {
		// Frames advance by 1 per step up to 500, then by 0.5; at 500.5, frame 500 is applied in
		// full, then frame 501 at weight 0.5.
		if (this.shatter && this.frame < 600) {
			final float floor = (float)Math.floor(this.frame), interp = this.frame - floor;

			armature.computeFrame((int)floor, 1, false);
			if (interp > 0) armature.computeFrame((int)(floor + 1), interp, false);

			this.frame += this.frame < 500 ? 1 : 0.5f;
			if (this.frame >= 600) this.frame = 600;
		}
	}

	@Override
	public void endStep() {
	}

	@Override
	public void render() {
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(-10, -42, -8);
		BogusCore.egl.modelviewMatrix().scaled(0.3, 0.3, 0.3);
		BogusCore.egl.modelviewMatrix().scalef(S, S, S);
		BogusCore.egl.modelviewMatrix().rotatef(-1.2f, 0, 0, 1);

		int boxIndex = 0;
		// Bone 0 is the root and draws no box; bone i draws box i - 1, so boxList needs at least
		// bones.length - 1 entries.
		for (int i = 1; i < this.armature.bones.length; i++) {
			final Bone bone = armature.bones[i];

			BogusCore.egl.modelviewMatrix().push();
			bone.transformTo(BogusCore.egl, null, null);
			final double boneScale = 0.20;
			BogusCore.egl.modelviewMatrix().scaled(boneScale, boneScale, boneScale);
			BogusCore.egl.swapCullFace();
			Mail.me.boxList.get(boxIndex).render(false);
			BogusCore.egl.swapCullFace();

			boxIndex++;
			BogusCore.egl.modelviewMatrix().pop();
		}

		BogusCore.egl.modelviewMatrix().pop();
	}

}
