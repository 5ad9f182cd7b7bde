/*
 * Timed cutscene played after a level's couples break up. Its alarms run in a chain: the hearts
 * shatter, the phase switches to BREAKUP, bad marks and a distraught character slide in, then two
 * text blocks and an idea bulb appear, and finally the game advances to LEVEL2 or LEVEL3 depending
 * on the phase passed in. step grows the intro fractions that render uses for scale and position,
 * and each element is offset by its own Shake.
 */
package mini.worms;

import bogus.core.BogusCore;

import fenlanix.Fenlanix;
import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.euclidian.V3D;
import owg.util.opengl.ColorF;

public class Breakup extends Entity {
	
	private final HeartGen hearts;
	/**
	 * Index 0 shakes the first text, 1 the second text, 2 the character and 3 the bulb.
	 */
	private final Shake[] s = Shake.shake(4);
	/**
	 * 96 points spread over the 864 by 486 screen; each z adds to the size of one bad mark.
	 */
	private final V3D[] bad = Fenlanix.generateRandomPoints(864, 486, 1, 96);
	private float in, textIn, textInB, excitement = 1, idea = 0;
	private int a;
	private final Sprite bulb = new Sprite("idea");
	private final Phase prev;
	private final String t, u;
	
	public Breakup(Phase prev) {
		super(0, 0, 6);
		this.prev = prev;
		sprite = new Sprite("distraught");
		hearts = new HeartGen();
		// The alarms fire in the order 0 (200), 1 (50), 5 (90), 2 (90), 3 (240), 4 (300).
		alarm[0] = 200;
		t = prev == Phase.LEVEL1 ? "What in the honking heck?!\nThe worms have broken up!" : "What in the name of a shiny ship?!\nThe worms have broken up again!";
		u = prev == Phase.LEVEL1 ? "Looks like I need to adjust\nmy pairing requirements!" : "This time no holding back! I'm\nbusting out the heavy-duty\nrequirement!";
	}
	
	public void alarmEvent(int i) {
		if ( i == 0 ) {
			hearts.shatter();
			alarm[1] = 50;
		} else if ( i == 1 ) {
			advancePhase(Phase.BREAKUP);
			alarm[5] = 90;
		} else if ( i == 2 ) {
			textIn = 0.1f;
			Sound.playPitched("shout");
			alarm[3] = 240;
		} else if ( i == 3 ) {
			textInB = 0.1f;
			excitement = 1.4f;
			Sound.play("idea");
			idea = 1;
			sprite = new Sprite("motivated");
			Sound.playPitched("pbbaby");
			alarm[4] = 300;
		} else if ( i == 4 ) {
			if ( prev == Phase.LEVEL1 ) advancePhase(Phase.LEVEL2);
			else advancePhase(Phase.LEVEL3);
		} else if ( i == 5 ) {
			in = 0.1f;
			alarm[2] = 90;
		}
	}
	
	private void advancePhase(Phase p) {
		if ( p == Phase.BREAKUP ) {
			// Couples and borgus are destroyed together only when couples exist; borgus destroy
			// also nulls Worms.me.borgus.
			if ( Worms.me.couples != null ) {
				Worms.me.couples.destroy();
				Worms.me.borgus.destroy();
			}
		} else if ( p == Phase.LEVEL2 || p == Phase.LEVEL3 ) destroy();
		Worms.me.setPhase(p);
	}
	
	public void step() {
		excitement = Calc.approachDiv(excitement, 1, 10);
		super.alarmStep();
		a++;
		// Each fraction starts at 0.1 when triggered and grows until it reaches 1; in takes about
		// 36 steps and the text fractions about 9.
		if ( in > 0 && in < 1 ) in += 0.025f;
		if ( textIn > 0 && textIn < 1 ) textIn += 0.1f;
		if ( textInB > 0 && textInB < 1 ) textInB += 0.1f;
		// After being set to 1, idea fades out over 200 steps; until then it stays negative and
		// the bulb is hidden.
		idea -= 0.005f;
	}

	public void destroy() {
		for ( int i = 0; i < this.s.length; ++i ) { this.s[i].destroy(); this.s[i] = null; }
		super.destroy();
	}
	
	public void render() {
		if ( in > 0 ) {
			for ( V3D p : bad ) {
				final float scale = (1 + (float) (p.z() * 3)) * in;
				// Marks in the top half slide down from above and those in the bottom half rise
				// from below. The offset t*in - t shrinks to 0 as in reaches 1; at in = 0.1 it is
				// -0.9t.
				final double t = 243 + Math.abs(p.y() % 243);
				Worms.me.bad.render(0, p.x(), p.y() + Calc.fastSin((float) (p.x() + p.y() + a / 30f)) * 3 + ( p.y() < 243 ? ( t * in - t ) : ( t - t * in ) ), scale, scale, 0, ColorF.WHITE);
			}
			// The frame index cycles through three frames, changing every 20 steps.
			sprite.render(
					a / 20d % 3,
					232 + this.s[2].x,
					320 + this.s[2].y + 300 - 300 * Math.min(1, in * 1.1f),
					0.9f + Calc.fastSin(a / 20f) * 0.025f, ( 0.92f + Calc.fastCos((a + 8) / 20f) * 0.02f ) * excitement,
					0, ColorF.WHITE);
			if ( idea > 0 )
				bulb.render(0,
						232 + this.s[3].x,
						100 + this.s[3].y - 20 * (excitement - 1),
						0.15f + Calc.fastSin((a + 3) / 20f) * 0.01f, 0.15f + Calc.fastSin((a + 5) / 20.5f) * 0.01f,
						0, new ColorF(ColorF.WHITE, idea));
			if ( textIn > 0 ) {
				BogusCore.egl.modelviewMatrix().push();
					BogusCore.egl.modelviewMatrix().translated(420 + this.s[0].x, 150 + this.s[0].y, 0);
					// Text grows with its fraction and is stretched 1.2 times vertically.
					final float s = textIn * 1.125f;
					BogusCore.egl.modelviewMatrix().scalef(s, s * 1.2f, 1);
					Worms.text(Worms.me.font, t);
				BogusCore.egl.modelviewMatrix().pop();
			}
			if ( textInB > 0 ) {
				BogusCore.egl.modelviewMatrix().push();
					BogusCore.egl.modelviewMatrix().translated(430 + this.s[1].x, 280 + this.s[1].y, 0);
					final float s = textInB * 1.125f;
					BogusCore.egl.modelviewMatrix().scalef(s, s * 1.2f, 1);
					Worms.text(Worms.me.font, u);
				BogusCore.egl.modelviewMatrix().pop();
			}
		}
	}

}
