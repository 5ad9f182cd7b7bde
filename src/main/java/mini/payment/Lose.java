/*
 * Losing screen drawn above everything at depth -500. It stops the music, counts a death in the
 * graveyard, and runs timed alarms that play sounds and start the died, revived and halo
 * animations that step() and render() read. After 120 ticks it destroys itself and calls
 * createGameEntities, so play begins again.
 */
package mini.payment;

import audio.Audio;

import bogus.core.BogusCore;

import graphics.Shape;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ColorF;

import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class Lose extends MinEntity{

	private final Sprite
	bogus = new Sprite("bogusIcon"),
			halo = new Sprite("halo"),
			died = new Sprite("died"),
			revived = new Sprite("butrevived"),
			collapse = new Sprite("collapse", Compass.NORTHWEST),
			bg = new Sprite("deathBg");

	/**
	 * Kept so step() can begin each animation only once that alarm has fired and is destroyed.
	 */
	private final Alarm alDied, alRevived, alHalo;

	public Lose(){
		super(HMinigame.me.list, null);

		Audio.stopMusic(0);
		Sound.playPitched("bogus death");
		setDepth(-500);

		alDied = alarm(15, () -> alarm(4, () -> {
			Sound.playPitched("splat");
			Sound.playPitched("land");
		}));
		alRevived = alarm(45, () -> {
			Sound.playPitched("choir");
			alarm(4, () -> Sound.playPitched("land"));
		});
		alHalo = alarm(60, () -> Sound.playPitched("shield weaken"));
		alarm(120, () -> {
			destroy();
			Payment.me.createGameEntities();
		});

		Graveyard.incrementMassGrave(Killable.BOGUS);
	}

	/**
	 * subimage starts at 43 so that (subimage - i) % 43 in render is never negative for i up to
	 * 20. Both shakes start at 1, and render hides the text while a shake is 1.
	 */
	private float bogusY = 0, diedShake = 1, revivedShake = 1, subimage = 43;
	private float diedHalo = 1;

	@Override
	public void step(){
		subimage++;
		super.step();
		bogusY = Calc.approachLin(bogusY, 200, 25);
		if(alDied.isDestroyed()) diedShake = Calc.approachDiv(diedShake, -1, 5);
		if(alRevived.isDestroyed()) revivedShake = Calc.approachDiv(revivedShake, -1, 5);
		if(alHalo.isDestroyed()) diedHalo = (float) Calc.approachLin(diedHalo, 0.0, 0.075);
	}

	/**
	 * A positive shake scales the text up (1 gives 3x, 0 gives 1x). A negative shake jitters it by
	 * up to (1 + shake) * 6, so -0.5 jitters by 3 and -1 holds still.
	 */
	private void shake(MatrixStack mv, float shake){
		if(shake < 0){
			final float amount = (1 + shake) * 6;
			mv.translated(Calc.rangedRandom(amount), Calc.rangedRandom(amount), 0);
		}else{
			mv.scalef(1 + shake * 2, 1 + shake * 2, 0);
		}
	}

	@Override
	public void render(){
		BogusCore.egl.setColor(ColorF.BLACK);
		Shape.drawRectangle(0, 0, 864, 486);
		BogusCore.egl.setColor(ColorF.WHITE);

		bg.render(0, 432, 243, 32, 32, subimage/100f);
		for(int i = 20; i >= 0; i--){
			collapse.render((subimage - i) % 43, 0, 0, 19.2f, 7.59375f, 0);
		}

		final MatrixStack mv = BogusCore.egl.modelviewMatrix();

		// As diedHalo fades from 1 to 0, Bogus rises 20 more units, the tilt goes from 0.1 to 0.3,
		// and the halo doubles in size while turning transparent.
		final float invHalo = 1 - diedHalo;
		mv.push();
		mv.translated(720, 520 - bogusY - 20 * invHalo, 0);
		mv.scalef(1.5f, 1.5f, 1);
		mv.rotatef(0.1f + 0.2f*invHalo, 0, 0, 1);
		bogus.render(0, 0, 0);
		final float hS = 1+invHalo;
		halo.render(0, -24f, -52f, hS, hS, 0, new ColorF(ColorF.WHITE, diedHalo));
		BogusCore.egl.setColor(ColorF.WHITE);
		mv.pop();

		if(diedShake < 1){
			mv.push();
			mv.translated(256, 128, 0);
			shake(mv, diedShake);
			died.render(0, 0, 0, 1.5f, 1.5f, 0.1f);
			mv.pop();
		}

		if(revivedShake < 1){
			mv.push();
			mv.translated(384, 256, 0);
			shake(mv, revivedShake);
			revived.render(0, 0, 0, 1.25f, 1.25f, -0.1f);
			mv.pop();
		}
	}
}
