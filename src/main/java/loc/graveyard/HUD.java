/*
 * Shows a banner with the message and optional epitaph of the headstone the mourner last touched,
 * or a forgiveness message once all graves have flowers. It plays a sound whenever that selection
 * changes. Headstone.collideWithMourner sets the target and Mourner clears it while moving.
 * beginStep remembers the previous target so endStep can detect a change within the step. The
 * medal is awarded at most once per HUD.
 */
package loc.graveyard;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.Font;

import owg.util.editor2d.EntityBase;
import owg.util.euclidian.Compass;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;

public class HUD extends EntityBase {

	private TTFFontRenderer font = new TTFFontRenderer(TTFFontRenderer.getFont("timesbd").deriveFont(Font.PLAIN,30f), 1.3f, ColorF.DKGRAY, true);
	private TTFFontRenderer epitaph = new TTFFontRenderer(TTFFontRenderer.getFont("timesbd").deriveFont(Font.PLAIN,17f), 1.2f, ColorF.DKGRAY, true);
	private final Clip show;
	private final Clip hide;
	private final Clip forgiven;
	private final Sprite header;
	private static final String FORGIVEN_MESSAGE = "You are forgiven.";
	private boolean forgivenPlayed;
	private Headstone target;
	private Headstone previous;
	
	public HUD() {
		super(HMinigame.me.getList());
		font.forceInitialization(BogusCore.egl);
		epitaph.forceInitialization(BogusCore.egl);
		show = Audio.getClip("show");
		hide = Audio.getClip("hide");
		forgiven = Audio.getClip("forgiven");
		header = new Sprite("header", Compass.NORTHWEST);
		forgivenPlayed = false;
		target = null;
		previous = null;
		// This depth sits near the opposite end from Background's.
		setDepth(Integer.MIN_VALUE + 10);
	}
	
	public void setTarget(Headstone h) {
		target = h;
	}

	@Override
	public void beginStep() {
		previous = target;
	}

	@Override
	public void step() { }

	@Override
	public void endStep() {
		// A new or different target plays show. Losing a target plays hide, except for the first
		// loss after the graveyard becomes forgiven, which plays forgiven and awards the medal.
		// forgivenPlayed stops that from repeating.
		if (target != null && target != previous)
			Sound.playPitched(show);
		else if (target == null && target != previous) {
			Sound.playPitched(GraveyardLoc.me.background.isForgiven() && !forgivenPlayed ? forgiven : hide);
			if (GraveyardLoc.me.background.isForgiven() && !forgivenPlayed) {
				GraveyardSpawner.forgiven.award();
				forgivenPlayed = true;
			}
		}
	}

	@Override
	public void render() {
		// With no target, the banner appears only once forgiven, showing FORGIVEN_MESSAGE and no
		// epitaph.
		if (target != null || GraveyardLoc.me.background.isForgiven()) {
			String epitaphText = target != null ? target.getEpitaph() : null;
			BogusCore.egl.modelviewMatrix().push();
			// Offsetting by the camera's y keeps the banner at the top of the view as the camera
			// scrolls.
			BogusCore.egl.modelviewMatrix().translated(0, GraveyardLoc.me.camera.pos.y(), 0);
			// The vertical scale grows from 1.375 to 2.8875 when an epitaph line must fit below
			// the message.
			header.render(0, 0, 0, 1.6875f, epitaphText == null ? 1.375f : 2.8875f, 0f, ColorF.WHITE);
			BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
			// x 432 is half the 864-wide view, so the text is centred horizontally. Blending is
			// reset to normal after the matrix pop.
			font.render(BogusCore.egl, target != null ? target.getMessage() : FORGIVEN_MESSAGE, 432,22, Compass.CENTER);
			if (epitaphText != null)
				epitaph.render(BogusCore.egl, epitaphText, 432, 40, Compass.NORTH);
			BogusCore.egl.modelviewMatrix().pop();
			BogusCore.egl.setBlendMode(BlendMode.NORMAL);
		}
	}

}
