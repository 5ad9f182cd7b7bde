/*
 * Paints the region's sky into a 256x256 offscreen framebuffer each step and draws that image on a
 * dome model that follows the camera. step reads the current region's sky style and eases a
 * brightness factor toward 1 when bright and toward 0 otherwise. It then draws the track's sky
 * video frame into the framebuffer in gray or in color, and adds a faint yellow wash while
 * brightness is above zero. render draws the dome with the framebuffer's texture, and dispose
 * frees the framebuffer only on the GL thread.
 */
package mini.track.fx;

import bogus.core.BogusCore;

import fenlanix.util.opengl.FramebufferObjectBuilder;
import fenlanix.util.opengl.FramebufferObjectContextSwitcher;
import fenlanix.util.opengl.GlComponentValue;
import fenlanix.util.opengl.GlTexParameter2d;
import fenlanix.util.opengl.GlTextureMagFilter;
import fenlanix.util.opengl.GlTextureMinFilter;
import fenlanix.util.tex.Texture;
import fenlanix.util.tex.VideoTex;

import java.util.Objects;

import mini.track.SkyStyle;
import mini.track.Track;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.ObjModel;

public class SkyDome extends EntityBase implements Disposable {

	public final V3D pos;

	private final FramebufferObject fbo;
	private final Texture fboTexture;

	public SkyDome(final InstanceList list, final V3D pos, final int startDepth) {
		super(list, startDepth);
		this.pos = pos;

		fbo = new FramebufferObjectBuilder(256, 256)
				.addRenderTexture(t -> t.setMinFilter(GlTextureMinFilter.LINEAR).setMagFilter(GlTextureMagFilter.LINEAR))
				.build(BogusCore.egl);
		fboTexture = Texture.create(fbo);
	}

	private boolean usingGrayscale = false;
	private VideoTex previousVideoTex;

	@Override
	public void step() {
		// Without a region nothing changes, not even the brightness, so the framebuffer keeps its
		// previous contents.
		if (Track.track().regionManager == null || Track.track().regionManager.getCurrentRegion() == null) {
			return;
		}

		final SkyStyle skyStyle = Track.track().regionManager.getCurrentRegion().skyStyle;

		// Clamped to 0..1: rising by 0.033 a step it takes 31 steps to go from 0 to 1, and falling
		// by 0.04 it takes 25 steps to return to 0.
		if (skyStyle == SkyStyle.BRIGHT) {
			brightnessFactor = Math.min(1, brightnessFactor + 0.033f);
		} else {
			brightnessFactor = Math.max(0, brightnessFactor - 0.04f);
		}

		VideoTex skyDomeVideoTex = Track.track().skyDomeVideoTex;
		if (skyDomeVideoTex == null) {
			return;
		}

		FramebufferObjectContextSwitcher.begin(BogusCore.egl, fbo);
		BogusCore.egl.projectionMatrix().ortho(0, 1, 0, 1, -1, 1);
		BogusCore.egl.setBlendMode(Math.random() > 0.5 ? BlendMode.NORMAL : BlendMode.NORMAL_PRE);
		// The first five steps (life 0 to 4) draw the frame without setting the 10% white color.
		// After that, each new frame is drawn at 10% alpha over what the framebuffer already
		// holds.
		if (life > 4) {
			BogusCore.egl.setColor(ColorF.WHITE.deriveAlpha(0.1f));
		} else {
			life++;
		}

		BogusCore.egl.enableTexture2D(skyDomeVideoTex.tex(), 0);

		final boolean useGrayscale = skyStyle == SkyStyle.GRAY;
		// The swizzle is set on the texture bound just above, and only when the gray flag flips or
		// a different video texture arrives. Gray copies red into all three color channels.
		if (usingGrayscale != useGrayscale || !Objects.equals(previousVideoTex, skyDomeVideoTex)) {
			if (useGrayscale) {
				GlTexParameter2d.applySwizzleRgba(BogusCore.egl, GlComponentValue.RED, GlComponentValue.RED, GlComponentValue.RED, GlComponentValue.ALPHA);
			} else {
				GlTexParameter2d.applySwizzleRgba(BogusCore.egl, GlComponentValue.RED, GlComponentValue.GREEN, GlComponentValue.BLUE, GlComponentValue.ALPHA);
			}
		}

		usingGrayscale = useGrayscale;

		BogusCore.egl.nwSquare.render();
		if (brightnessFactor > 0) {
			BogusCore.egl.disableTexture();
			BogusCore.egl.setBlendMode(BlendMode.ADD);
			// The mix amount runs from 0.9875 at full brightness toward 1 as brightness nears 0;
			// for example, brightness 0.5 gives 0.99375.
			BogusCore.egl.setColor(ColorF.YELLOW.deriveMix(ColorF.BLACK, 0.9875f + (0.0125f * (1 - brightnessFactor))));
			BogusCore.egl.nwSquare.render();
		}

		FramebufferObjectContextSwitcher.end(BogusCore.egl);

		previousVideoTex = skyDomeVideoTex;
	}

	private float brightnessFactor;
	private byte life = 0;

	@Override
	public void beginStep() {
	}

	@Override
	public void render() {
		if (Track.track().editor.isEditingEnabled()) {
			return;
		}

		// Depth writes are off while the dome is drawn, so it hides nothing drawn after it, and
		// they are set back to true afterwards.
		BogusCore.egl.setDepthMask(false);

		final ObjModel objModel = ObjModel.get(BogusCore.egl, Track.getModelFile("sky dome.obj"), null, null);
		// The model's material flag is saved and restored, so drawing it here without materials
		// leaves the flag as it was found.
		final boolean pushedUseMaterials = objModel.useMaterials;

		fboTexture.bind2d(BogusCore.egl, 0);
		objModel.useMaterials = false;
		// The dome is centred at 95% of the camera position and scaled by 1024 in x and y and by
		// 128 in z.
		pos.set(Track.track().player.trackCamera.getV3DPos()).multiply(0.95);

		final MatrixStack mvm = BogusCore.egl.modelviewMatrix();
		mvm.push();
		mvm.translated(pos.x(), pos.y(), pos.z());
		mvm.scalef(1024, 1024, 128);
		objModel.render();
		mvm.pop();

		objModel.useMaterials = pushedUseMaterials;
		BogusCore.egl.setDepthMask(true);
	}

	@Override
	public void endStep() {
	}

	@Override
	public void dispose(final boolean glThread) {
		if (glThread) {
			fbo.dispose(BogusCore.egl);
		}
	}

}
