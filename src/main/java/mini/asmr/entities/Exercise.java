/*
 * Shows an exercise title card on the HUD; creating one registers it in Asmr's components and
 * plays a sound. HUDrender eases dropFX while unpaused, toward 1 for the first 120 steps and
 * toward 0 after that. Once dropFX is below 0.05 the card unregisters and destroys itself, so its
 * removal depends on HUDrender being called.
 */
package mini.asmr.entities;

import audio.Audio;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sprite;

import mini.asmr.Asmr;
import mini.asmr.HUDable;
import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;

public class Exercise extends MinEntity implements HUDable {

	private final int number;
	private final String title;

	Exercise(int number, String title) {
		super(null);
		this.number = number;
		this.title = title;
		Asmr.instance(Asmr.class).components.add(this);
		Audio.getClip("exercise").play();
	}
	
	private int life = 120;

	@Override
	public void step() {
		if (life > 0)
			life--;
		else if (dropFX < 0.05f) {
			Asmr.instance(Asmr.class).components.remove(this);
			destroy();
		}
	}

	private final Sprite exercise = new Sprite("exercise", 0.625f, 1f), exerciseNumber = new Sprite("exercise number", -1.5f, 1f),
			rectangle = new Sprite("rectangle", Compass.NORTH);

	private float dropFX = 0;

	@Override
	public void HUDrender() {
		final Asmr a = Asmr.instance(Asmr.class);
		if (!a.isPaused()) 
			dropFX = Calc.approachDiv(dropFX, life > 0 ? 1 : 0, 8);
		final TTFFontRenderer font = a.font;
		// The title appears letter by letter once dropFX passes 0.5; for a ten-letter title, 0.75
		// shows six letters.
		final String partial = title.substring(0, (int) (Math.max(0, dropFX - 0.5f) * 2 * title.length()) + 1);
		final MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(160, 110, 0);
		mv.scalef(0.4f, 0.4f, 1);
		bothColor(font, Asmr.PURPLE);
		mv.push();
		// Up to 16 purple copies, each shifted one unit further, form a drop shadow under the
		// yellow copy.
		for (int i = 0; i < 16 * dropFX; i++) {
			mv.translatef(1, 1, 0);
			r(font, partial);
		}
		mv.pop();
		bothColor(font, Asmr.YELLOW);
		r(font, partial);
		mv.pop();
		bothColor(font, ColorF.WHITE);
	}

	private void r(final TTFFontRenderer f, final String title) {
		exercise.render(0.0, 0.0, 0.0);
		exerciseNumber.render(number, 0.0, 0.0);
		rectangle.render(0.0, 0.0, 4.0, 42.5f * dropFX, 0.75f, 0f);
		f.render(BogusCore.egl, title, 0, 20, Compass.NORTH);
	}

	private void bothColor(final TTFFontRenderer f, final ColorF c) {
		BogusCore.egl.setColor(c);
		f.setColor(c);
	}

	/**
	 * Nothing is drawn here; all drawing happens in HUDrender.
	 */
	@Override
	public void render() {
	}

}
