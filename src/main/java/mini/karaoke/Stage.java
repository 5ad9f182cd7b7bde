/*
 * Draws the concert stage and three armature-driven characters, mirrored on X, and keeps a 256 by
 * 256 projection texture for the stage's Ball_Projection material. Each unfrozen step advances the
 * animation frame and refreshes the projection. A repeating alarm cycles through
 * Karaoke.me.availableWorlds, and each new texture dithers in over the previous one. Borgus and
 * the drummer are left out once they are marked killed.
 */
package mini.karaoke;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;

import mini.ads.Dither;
import mini.owg.MinEntity;

import owg.util.euclidian.MatrixStack;
import owg.util.opengl.Armature;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.util.opengl.Material;
import owg.util.opengl.Mtllib;
import owg.util.opengl.ObjModel;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.Tex;

import world.Global;

public class Stage extends MinEntity {

	private final ObjModel model = ObjModel.get(BogusCore.egl, Global.contentRelative("stage.obj"), null, null);
	private final Armature bogusArmature = melt(Armature.get(Global.contentRelative("bogus.bvh")));
	private final Armature borgusArmature = melt(Armature.get(Global.contentRelative("borgus.bvh")));
	private final Armature drummerArmature = melt(Armature.get(Global.contentRelative("drummer.bvh")));
	private final ObjModel bogus = ObjModel.get(BogusCore.egl, Global.contentRelative("bogus.obj"), bogusArmature,
			null);
	private final ObjModel borgus = ObjModel.get(BogusCore.egl, Global.contentRelative("borgus.obj"), borgusArmature,
			null);
	private final ObjModel drummer = ObjModel.get(BogusCore.egl, Global.contentRelative("drummer.obj"), drummerArmature,
			null);

	/**
	 * Animation frames per step, so the armatures play at 24 frames per game second; at 60 fps
	 * this is 0.4.
	 */
	private static final float ADVANCE_BY = 24f / Karaoke.me.getFps();
	private float image = 0;

	private static final int MELTING_POINT = 4499;

	/**
	 * Returns the armature unchanged.
	 */
	private Armature melt(Armature armature) {
		return armature;
	}

	private Tex top;
	private Tex bottom;

	private void enqueueNextProjection() {
		ballFX = 0f;
		bottom = top;
		// Rotates the deque: the first texture moves to the back and becomes top, and the old top
		// becomes bottom. On the first call, bottom is null.
		Karaoke.me.availableWorlds.addLast(top = Karaoke.me.availableWorlds.removeFirst());
		dirty = true;
	}

	int frameCount = 0;

	private void renderProjection() {
		// Redraws only after a new texture is queued and while the fade is under way; ballFX rises
		// by 0.01 per call, so a full fade takes 100 unfrozen steps.
		if (dirty || ballFX < 1f) {

			ballFX = Math.min(1f, ballFX + .01f);

			BogusCore.egl.enableFramebuffer(Karaoke.me.ball);

			BogusCore.egl.pushAttribs(-1);

			BogusCore.egl.setCullFaceEnabled(false);
			BogusCore.egl.setScissorEnabled(false);

			MatrixStack mv = BogusCore.egl.modelviewMatrix();
			MatrixStack p = BogusCore.egl.projectionMatrix();
			MatrixStack t = BogusCore.egl.textureMatrix();
			t.push();
			mv.push();
			p.push();

			t.identity();

			p.identity();
			mv.identity();

			BogusCore.egl.setViewport(0, 0, 256, 256);

			p.ortho(0, 256, 256, 0, -1, 1);

			// Maps -1..1 onto the 256-pixel target with y flipped.
			mv.translatef(128, 128, 0);
			mv.scalef(128, -128, 1);

			BogusCore.egl.clearColor(ColorF.WHITE);
			BogusCore.egl.setColor(ColorF.WHITE);

			ShaderProgram s = BogusCore.egl.getCurrentProgram();
			
			if(bottom != null) {
				BogusCore.egl.useDefaultProgram();
				BogusCore.egl.enableTexture2D(bottom, 0);
				BogusCore.egl.unitSquare.render();
			}
			
			// The new texture is dithered over the old one with visibility ballFX, using the
			// dither pattern on unit 1; the previous program is restored afterwards.
			BogusCore.egl.useProgram(Karaoke.me.dither);
			Karaoke.me.dither.enableUniform1f("visibility", ballFX);

			BogusCore.egl.enableTexture2D(top, 0);
			BogusCore.egl.enableTexture2D(1, Dither.DITHER_TEXTURE, 16, 16);

			BogusCore.egl.unitSquare.render();
			
			BogusCore.egl.disableTexture(1);
			BogusCore.egl.useProgram(s);

			t.pop();
			mv.pop();
			p.pop();

			BogusCore.egl.popAttribs();

			BogusCore.egl.disableFramebuffer();

			dirty = false;
		}
	}

	private boolean dirty = true;

	private float ballFX = 0f;

	public Stage() {
		super(HMinigame.me.list, null);

		Mtllib.getMaterial(model.getMaterial(), "Ball_Projection").mtlSetup = new Material.MtlSetup() {
			@Override
			public void enable(EGL<?> glUtil, Material mtl) {
				glUtil.enableTexture2D(Karaoke.me.ball.getRenderTexture(), 256, 256);
			}

			@Override
			public void disable(EGL<?> glUtil, Material mtl) {
				glUtil.disableTexture();
			}
		};

		enqueueNextProjection();
		// Switches texture every 120 * speedDiv steps, after the one queued just above.
		repeatAlarm(() -> (int) (120 * Karaoke.me.speedDiv), () -> enqueueNextProjection());
	}

	@Override
	public void step() {
		// While frozen, super.step is skipped as well, so both the animation and the projection
		// pause.
		if (Karaoke.me != null && !Karaoke.me.frozen) {
			renderProjection();
			image += ADVANCE_BY;
		} else
			return;

		super.step();
	}

	@Override
	public void render() {

		// Frames stop advancing at MELTING_POINT even though image keeps growing.
		int i = Math.min((int) image, MELTING_POINT);
		bogusArmature.computeFrame(i, 0.6f, false);
		borgusArmature.computeFrame(i, 0.6f, false);
		drummerArmature.computeFrame(i, 0.6f, false);
		bogus.updateToArmature();
		borgus.updateToArmature();
		drummer.updateToArmature();

		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		// Culling is swapped because the negative X scale reverses triangle winding.
		BogusCore.egl.swapCullFace();
		mv.push();

		mv.scalef(-1, 1, 1); // Mirror along the X axis

		model.render();

		bogus.render();
		if (!Karaoke.me.borgusKilled)
			borgus.render();
		if (!Karaoke.me.drummerKilled)
			drummer.render();

		mv.pop();
		BogusCore.egl.swapCullFace();
	}
}
