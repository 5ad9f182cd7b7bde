/*
 * Plays the win celebration of a multiboss level and then moves to the next map. On construction
 * it counts the completed level, takes camera focus and starts alarms. Every 5 steps winHand flips
 * the vertical speed and tilts the text. At 50 steps the hold ends, and at 65 the next map loads
 * if its file exists, otherwise the current map restarts. step advances a progress value that
 * drives a heart-shaped cutout, which renderLerped draws through the stencil buffer around each
 * lover position before drawing the wobbling 3D text.
 */
package mini.bossmulti;

import audio.Audio;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL;

import fenlanix.entity.EntityStatePosF;
import fenlanix.entity.FenlanixEntityPosF;
import fenlanix.entity.alarm.Restartable;
import fenlanix.util.AsdEnvelope;

import java.io.File;
import java.util.List;

import mini.sleuth.game.entities.CellEntity;

import owg.util.editor2d.Editor2D;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ObjModel;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;

public class PrettySweet extends FenlanixEntityPosF<V2F, PrettySweet.State> {

	/**
	 * prog drives both envelopes; heart is the cutout scale, starting at 1.
	 */
	static class State extends EntityStatePosF<V2F> {

		public float prog;
		public float heart = 1.0f;

		public State(V2F pos) {
			super(pos);
		}

	}

	public PrettySweet(InstanceList list, Minimanager source, File nextMap) {
		super(list, source.getDepth() - 1, new State(new V2F(432, 243)));
		
		MultibossSpawner.onLevelCompleted();
		
		Multiboss.instance(Multiboss.class).setFocus(this);
		speed = new V2F(0, -8); 
		alarm(this::winHand).start(5);
		Audio.play("all prizes", null, 1, null, 1);
		alarm(() -> in = false).start(50);
		alarm(() -> {
			final Editor2D editor = Multiboss.instance(Multiboss.class).editor;
			if (nextMap.exists()) {
				editor.gotoMap(nextMap);
			} else {
				editor.restartMap();
			}
		}).start(65);
	}

	private void winHand(Restartable alarm) {
		// A random tilt of -15 to +15 degrees, converted to radians, together with a reversed
		// speed makes the text jitter and bob every 5 steps.
		angle = (float) (-15 + Math.random() * 30) * 0.017453292f;
		speed.reverse();
		alarm.restart(5);
	}

	private float angle = 0;
	private boolean in = true;

	@Override
	public void step() {
		// While in is true, progress stops once it reaches the envelope's sustain end, holding the
		// heart there. After the 50-step alarm clears in, progress keeps rising by 0.02 per step.
		if (!in || state.prog < HEART_SCALE_ENVELOPE.getSustainEnd())
			state.prog += 0.02f;
		
		if (state.prog < HEART_SCALE_ENVELOPE.getDecayEnd())
			state.heart = HEART_SCALE_ENVELOPE.value(state.prog);
		else if (state.heart < MAXIMUM_HEART_SCALE)
			state.heart = Math.max(1, state.heart) * 1.33f;
		else
			destroy();
	}

	private final ObjModel model = ObjModel.get(BogusCore.egl, Global.contentRelative("pretty sweet.obj"), null, null);

	private static final float MAXIMUM_HEART_SCALE;
	private static final AsdEnvelope HEART_SCALE_ENVELOPE;
	private static final AsdEnvelope PRETTY_SWEET_SCALE_ENVELOPE;
	
	static {
		// The heart must cover the 864-by-486 area; with these factors x is 480 and y about 747.7,
		// so the larger, about 747.7, becomes the maximum scale.
		V2F heartCoverage = new V2F(1.8f, 0.65f);
		float x = 864 / heartCoverage.x();
		float y = 486 / heartCoverage.y();
		MAXIMUM_HEART_SCALE = Math.max(x, y);
		HEART_SCALE_ENVELOPE = new AsdEnvelope(MAXIMUM_HEART_SCALE, AsdEnvelope.UnitFunction.INV_EXPONENTIAL, 0.125f, 70f, 0.625f, 0, AsdEnvelope.UnitFunction.EXPONENTIAL, 0.25f);
		AsdEnvelope.UnitFunction in = new AsdEnvelope.ElasticFunction(AsdEnvelope.UnitFunction.INV_EXPONENTIAL, 2f, 0.75f);
		PRETTY_SWEET_SCALE_ENVELOPE = new AsdEnvelope(in, 0.25f, AsdEnvelope.UnitFunction.LINEAR, .2f);
	}
	
	@Override
	public void renderLerped(State lerped) {
		final MatrixStack mvm = BogusCore.egl.modelviewMatrix();
		
		mvm.push();
		{
			// Position on World coordinate system.
			final V2D cameraPos = Multiboss.instance(Multiboss.class).getCameraPos();
			mvm.translated(cameraPos.x(), cameraPos.y(), 0.0);
			// Render heart to 0x01 stencil buffer value location in Screen coordinate system.
			final Minimanager mini = Multiboss.instance().getIndividual(Minimanager.class);
			final List<V2F> lovers = mini.getLoverPositions();
			
			BogusCore.egl.clearStencil(0);
			BogusCore.egl.setStencilTestEnabled(true);
			// Hearts write 1 into the stencil while colour writes are off, so they mark an area
			// without drawing anything visible.
			BogusCore.egl.setStencilFunc(GL.GL_ALWAYS, 1, 0xFF);
			BogusCore.egl.setStencilOp(GL.GL_KEEP, GL.GL_KEEP, GL.GL_REPLACE);
			BogusCore.egl.setColorMask(false, false, false, false);
			
			// Mark the hearts in the stencil; the image below is drawn only outside them.
			float scale = CellEntity.lerp(prev.heart, state.heart, Multiboss.interp);
			for (V2F lover : lovers)
				drawHeart(mvm, lover, scale, mini);
			
			BogusCore.egl.setColorMask(true, true, true, true);
			// The stencil test stays on from here to the end, so the image, the shadows and the
			// text all show only outside the hearts.
			BogusCore.egl.setStencilFunc(GL.GL_NOTEQUAL, 1, 0xFF);
			BogusCore.egl.setStencilOp(GL.GL_KEEP, GL.GL_KEEP, GL.GL_KEEP);
			
			BogusCore.egl.enableTexture2D(TextureLib.tex("store button"), 0);
			BogusCore.egl.nwSquare.render(V2F.ZERO, 864, 486, 1);
			
			BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
			BogusCore.egl.enableTexture2D(TextureLib.tex("winner heart shadow"), mini.heartDropShadow);
			// Shadows are drawn 1.6 times the heart size around each lover and multiplied onto the
			// image.
			scale *= 1.6f;
			for (V2F lover : lovers)
				drawShadow(mvm, lover, scale);
			
			// Depth is cleared and tested only while the text model draws, so the model's faces
			// sort against each other without being hidden by earlier drawing.
			BogusCore.egl.clearDepth(Float.MAX_VALUE);
			BogusCore.egl.setDepthTestEnabled(true);
			renderText(lerped);
			BogusCore.egl.setDepthTestEnabled(false);
			BogusCore.egl.setStencilTestEnabled(false);
		}
		mvm.pop();
	}
	
	private void drawShadow(MatrixStack mvm, V2F lover, float scale) {
		mvm.push();
		{
			mvm.translatef(lover.x(), lover.y(), 0.0f);
			mvm.scalef(scale, scale, 1.0f);
			BogusCore.egl.unitSquare.render();
		}
		mvm.pop();
	}

	private void drawHeart(MatrixStack mvm, V2F lover, float scale, Minimanager mini) {
		mvm.push();
		{
			mvm.translatef(lover.x(), lover.y(), 0.0f);
			mvm.scalef(scale, scale, 1.0f);
			mini.heart2.render();
		}
		mvm.pop();
	}
	
	private void renderText(State lerped) {
		// The shadow quad and the model are each drawn under one negative scale, which reverses
		// triangle winding; swapping the cull face around the block keeps their front faces from
		// being culled.
		BogusCore.egl.swapCullFace();
		final MatrixStack mvm = BogusCore.egl.modelviewMatrix();
		mvm.push();
		{
			mvm.translatef(lerped.pos.x(), lerped.pos.y(), 0);
			mvm.rotatef(2.984513f + angle, 0, 0, 1);
			mvm.rotatef(3.2986722f, 0, 1, 0);
			mvm.rotatef(0.15707964f, 1, 0, 0);
			// The text follows its own envelope 0.125 of progress behind the heart, which at 0.02
			// per step is about 6 steps later.
			final float scale = 42f * PRETTY_SWEET_SCALE_ENVELOPE.value(lerped.prog - 0.125f);
			mvm.scalef(scale, scale, scale);
			
			mvm.push();
			mvm.scalef(5.9981100f, -1.1629f, 1f);
			final Tex t = TextureLib.tex("pretty sweet shadow");
			t.setRepeating(BogusCore.egl, false, false);
			BogusCore.egl.enableTexture2D(t, 0);
			BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
			BogusCore.egl.unitSquare.render();
			BogusCore.egl.setBlendMode(BlendMode.NORMAL);
			mvm.pop();
			
			mvm.scalef(-1, 1, 1);
			model.render();
		}
		mvm.pop();
		BogusCore.egl.swapCullFace();
	}

}
