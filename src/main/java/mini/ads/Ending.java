/*
 * Timed closing scene. It shows an office, a picture and three animated figures, and zooms in on
 * them over time. The constructor sets countdowns in alarm, and step drives them through
 * alarmStep. alarmEvent then starts the music and the red fade, starts the figures' animation,
 * starts the zoom, plays the firing beat, grants the award and switches to crying. Finally it ends
 * the minigame by throwing WinMinigameException. Each figure is drawn as 32 faint copies around a
 * circle, which blurs its outline. A full-screen red rectangle sits on top of everything, and its
 * alpha decides how much of the scene shows.
 */
package mini.ads;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.flow.WinMinigameException;

import graphics.Shape;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;

public class Ending extends Entity{

	private final Sprite fired = new Sprite("fired", Compass.NORTHWEST);
	private final Sprite office = new Sprite("liloffice");
	private final Sprite picture = new Sprite("lilpicture");
	private final Sprite bogus = new Sprite("lilbogus", Compass.SOUTH);
	private final Sprite borgusNormal = new Sprite("lilborgus", Compass.SOUTH);
	private final Sprite borgusCry = new Sprite("lilborguscry", Compass.SOUTH);
	private final Sprite drummer = new Sprite("lildrummer", Compass.SOUTH);

	private Sprite borgus = borgusNormal;

	private float bogusImage, borgusImage, drummerImage;
	private int phase = 0;
	private float zoom = 1.0f;
	private float alpha = 1.0f;
	private float mult = 1.0f;
	private float bult = 1.0f;
	private boolean beenFired = false;
	private boolean cry = false;
	private boolean fade = false;
	private int frame = 0;

	private final ColorF blend = new ColorF(ColorF.WHITE, 0.2f);

	public Ending(){
		// Centre of the 864x486 screen that the final rectangle covers.
		super(864 / 2, 486 / 2, 8);
		alarm[5] = 120;
		alarm[0] = 150;
		// The firing and zoom start are offset by alarm[5], so they count from the music start:
		// 1074 + 120 = 1194 and 400 + 120 = 520.
		alarm[1] = 1074 + alarm[5];
		alarm[2] = 400 + alarm[5];
	}

	@Override
	public void destroy(){
		super.destroy();
	}

	@Override
	public void alarmEvent(int index){
		if(index == 0){
			// The first two frame steps come 60 apart. Once the frame reaches 2, step takes over
			// the animation.
			if(!cry && borgusImage < 2){
				borgusImage = (int)borgusImage + 1;
				if(borgusImage < 2){
					alarm[0] = 60;
				}else{
					alarm[0] = 150 + (int)Calc.random(60.0);
				}
			}
		}else if(index == 1){
			// Stretches the drummer vertically. step then eases mult back to 1.
			mult = 1.3f;
			beenFired = true;
			Sound.play("fire");
			Audio.musicFrequency = 0.2f;
			Audio.musicVolume = 0.2f;
			// The scene ends 900 after the firing, and the crying starts 15 after it.
			alarm[3] = 900;
			alarm[4] = 15;
		}else if(index == 2){
			phase = 1;
		}else if(index == 3){
			throw new WinMinigameException();
		}else if(index == 4){
			AdsSpawner.win.award();
			borgus = borgusCry;
			cry = true;
			// Squashes the second figure, which step also eases back to 1.
			bult = 0.8f;
		}else if(index == 5){
			Audio.playMusic(0, 0, 1.0, "termination.ogg");
			fade = true;
		}
	}

	@Override
	public void step(){
		alarmStep();
		// approachDiv moves each value toward 1 by a share of the remaining gap, 12 here, so the
		// squash fades smoothly.
		mult = Calc.approachDiv(mult, 1.0f, 12.0f);
		bult = Calc.approachDiv(bult, 1.0f, 12.0f);

		bogusImage = (bogusImage + 0.1f + (float)Calc.random(0.015)) % 6;
		if(!cry){
			// Before the crying, this figure's frames advance only after alarm 0 has pushed its
			// frame to 2.
			if(borgusImage >= 2){
				borgusImage = (borgusImage + 0.08f + (float)Calc.random(0.015)) % 6;
			}
		}else{
			borgusImage = (borgusImage + 0.11f + (float)Calc.random(0.015)) % 5;
		}
		drummerImage = (drummerImage + 0.1f + (float)Calc.random(0.015)) % (beenFired ? 21 : 11);
		// Before the firing the drummer loops frames 0..11. After it the loop runs mod 21 and is
		// clamped up to 11, so a value such as 10.9 jumps to 11.
		drummerImage = Math.max(drummerImage, beenFired ? 11 : 0);

		if(phase > 0 && zoom > 0){
			// Falls from 1 to 0 in 400 steps.
			zoom -= 0.0025;
		}
		if(fade && alpha > 0){
			// Falls from 1 to about 0 in 1 / 0.0028 ≈ 357 steps, uncovering the scene.
			alpha -= 0.0028;
		}
		frame++;
	}

	private void render(Sprite sprite, float imageSingle, double x, double y, float xscale, float yscale, float angle){
		render(sprite, imageSingle, x, y, xscale, yscale, angle, 0.25f);
	}

	private void render(Sprite sprite, float imageSingle, double x, double y, float xscale, float yscale, float angle, float size){
		// A negative xscale for a mirrored sprite gives a negative radius, but that traces the
		// same circle.
		float dist = size * xscale;
		float amount = 32f;
		for(int i = 0; i < amount; i++){
			// Draws 32 copies at angles i / 32 of a full turn, each with the 0.2-alpha blend, so
			// the overlaps build up a soft edge.
			sprite.render(imageSingle, x + Calc.dirX(dist, 6.283185307179586 * (i / amount)), y + Calc.dirY(dist, 6.283185307179586 * (i / amount)), xscale, yscale, angle, blend);
		}
	}

	@Override
	public void render(){
		render(office, 0, x + (10 * zoom), y - (20 * zoom), (1.8f + (5 * zoom)) * 4, (1.8f + (5 * zoom)) * 4, 0);
		float iZoom = 1.0f - zoom;
		// Wider blur radius of 6, then one sharper copy at 0.8 alpha on top.
		render(picture, 0, x - (85 * iZoom), y + (74 * iZoom), 0.15f + (3.8f * zoom), 0.15f + (3.8f * zoom), 0, 6f);
		picture.render(0.0, x - (85 * iZoom), y + (74 * iZoom), 0.15f + (3.8f * zoom), 0.15f + (3.8f * zoom), 0, new ColorF(ColorF.WHITE, 0.8f));
		float size = 12 + (zoom * 16);
		render(drummer, drummerImage, x - (260 + (540 * zoom)) + (Calc.fastSin(frame * 0.025f) * 3), y + (244 + (280 * zoom)) + (Calc.fastCos(frame * 0.08f) * 2), size, size * mult, 0);
		// A negative xscale mirrors this figure and the next one so they face the drummer.
		render(borgus, borgusImage, x + (120 + (540 * zoom)) + (Calc.fastCos(frame * 0.015f) * 2), y + (244 + (180 * zoom)) + (Calc.fastSin(frame * 0.1f) * 3), -size, size * bult, 0);
		render(bogus, bogusImage, x + (300 + (640 * zoom)) + (Calc.fastSin(frame * 0.02f) * 3), y + (244 + (320 * zoom) + (Calc.fastCos(frame * 0.2f) * 2)), -size, size, 0);
		if(beenFired){
			render(fired, 0, 80 + (Calc.fastCos(frame * 0.04f) * 1), 30 + (Calc.fastSin(frame * 0.05f) * 10), 10, 10, 0);
		}
		// Drawn last, so it covers the whole scene until alpha starts falling after alarm 5.
		BogusCore.egl.setColor(new ColorF(ColorF.RED, alpha));
		Shape.drawRectangle(0, 0, 864, 486);
	}

}
