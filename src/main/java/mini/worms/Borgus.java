/*
 * Clickable matchmaker that holds a shuffled deck of worms. Clicking its face either discards the
 * worm held by the mouse holder onto the back of the deck or draws the front worm into the mouse
 * holder. Alarm 0 alternates a help line with text set through setText. Each step sets the mouth
 * frame and the bounce, and render draws the speech panel, the body and two wobbling eyes.
 * complete() switches to the victory text and starts a Breakup after LEVEL1 or LEVEL2, or an
 * Ending otherwise. destroy() clears Worms.me.borgus.
 */
package mini.worms;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.Rectangle;
import java.util.ArrayList;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;

public class Borgus extends Entity implements WormHolder {
	
	/**
	 * The front of the list is the next worm drawn; discards are appended at the end.
	 */
	private final ArrayList<Worm> worms = new ArrayList<Worm>();
	private final String help = "DRAW OR DISCARD WORMS BY\nCLICKING MY FACE!";
	private final String win = "I AM BORGUS,\nTHE MATCHMAKER!";
	private final Sprite eye = new Sprite("eye");
	private final V2D left = new V2D(-52, 7), right = new V2D(40, 3), down = new V2D(0, 145);
	private final TTFFontRenderer font = Worms.me.font;
	/**
	 * 200 by 200 hit box centred on the construction point, computed once in the constructor.
	 */
	private final Rectangle mask;
	private float a, expand;
	private String text;
	private String display = help;
	private boolean completed = false;
	
	public Borgus(double x, double y) {
		super(x, y, 1);
		setDepth(-10);
		sprite = new Sprite("borgus");
		mask = new Rectangle((int) x - 100, (int) y - 100, 200, 200);
		alarm[0] = 180;
		expand = 1;
	}
	
	public void reload() {
		worms.clear();
		for ( final Worm w : scramble(Worms.me.generateWorms()) ) worms.add(w);
	}
	
	public void alarmEvent(int i) {
		if ( i == 0 ) {
			alarm[0] = 180;
			// The identity check against help tells the two messages apart; custom text stays up
			// for 270 steps, the help line for 180.
			if ( display == help ) { display = text; alarm[0] += 90; }
			else display = help;
		}
	}
	
	public void step() {
		super.alarmStep();
		// a is an animation phase that wraps near 2π; expand eases back toward 1 after a click
		// bumps it to 1.2.
		this.a = (a + 0.05f) % 6.28f;
		expand = Calc.approachDiv(expand, 1, 5);
		final boolean mouse = mask.contains(Input.mouseX, Input.mouseY);
		final boolean click = Input.checkFrameButton(1);
		// prev records a closed mouth last step, so the open-mouth sound plays only when the mouth
		// opens.
		final boolean prev = imageSingle == 0;
		imageSingle = 0;
		// Frame 1 marks a discard and frame 2 a draw; a held worm takes precedence over drawing.
		if ( mouse ) {
			if ( Worms.me.mouse.hasWorm() ) {
				imageSingle = 1;
				if ( click ) {
					Sound.playPitched("discard");
					receiveWorm(Worms.me.mouse.giveWorm(), null);
					expand = 1.2f;
				}
			} else if ( worms.size() > 0 ) {
				imageSingle = 2;
				if ( click ) {
					Sound.playPitched("draw");
					Worms.me.mouse.receiveWorm(giveWorm(), this);
					expand = 1.2f;
				}
			}
		}
		if ( prev && imageSingle != 0 ) Sound.playPitched("open mouth");
	}
	
	public void complete() {
		Audio.stopMusic(0);
		Sound.play("fanfare");
		Sound.playPitched("shout");
		completed  = true;
		if ( Worms.me.phase == Phase.LEVEL1 || Worms.me.phase == Phase.LEVEL2 ) new Breakup(Worms.me.phase);
		else new Ending();
	}
	
	public void destroy() {
		Worms.me.borgus = null;
		super.destroy();
	}

	public void setText(String text) { this.text = text; }

	public void render() {
		BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().translatef((float) (x + down.x()), (float) (y + down.y()), 0);
			BogusCore.egl.modelviewMatrix().rotatef(0.03f, 0, 0, 1);
			BogusCore.egl.modelviewMatrix().scalef(0.525f, 0.6f, 1);
			Worms.me.wormInfo.render(0, 0, 0, 5.8f, 4f, 0, ColorF.WHITE);
			if ( completed ) {
				BogusCore.egl.modelviewMatrix().push();
				BogusCore.egl.modelviewMatrix().scalef(2, 2, 1);
			}
			final String d = ( completed ? win : display);
			font.setColor(Worms.PURP);
			font.render(BogusCore.egl, d, 3, 3, Compass.CENTER);
			font.setColor(Worms.DKBLUE);
			font.render(BogusCore.egl, d, 0, 0, Compass.CENTER);
			font.render(BogusCore.egl, d, 0, 0, Compass.CENTER);
			if ( completed ) BogusCore.egl.modelviewMatrix().pop();
		BogusCore.egl.modelviewMatrix().pop();
		// At expand 1 the cosine term keeps the body scale between 0.74 and 0.76.
		float scale = (0.75f + Calc.fastCos(a - 0.8f) * 0.01f) * expand;
		BogusCore.egl.modelviewMatrix().push();
			// The body lifts 10 pixels while the mouth is open and jitters randomly after
			// completion.
			BogusCore.egl.modelviewMatrix().translatef(
					(float) (x + ( completed ? Calc.rangedRandom(2d) : 0 )),
					(float) (y + ( imageSingle != 0 ? -10 : 0 ) + ( completed ? Calc.rangedRandom(2d) : 0 )), 0);
			BogusCore.egl.modelviewMatrix().rotatef(-Calc.fastSin(a) * 0.01f, 0, 0, 1);
			BogusCore.egl.modelviewMatrix().scalef(scale, scale, 1);
			sprite.render(( completed ? 1 : imageSingle ), 0, 0, 1, 1, 0, ColorF.WHITE);
			scale = 1 + Calc.fastSin(a + 0.25f) * 0.25f;
			eye.render(0, left.x(), left.y(), scale, scale, Calc.fastCos(a + 9.3f) * 0.01f, ColorF.WHITE);
			scale = 1 + Calc.fastCos(a - 0.75f) * 0.27f;
			eye.render(0, right.x(), right.y(), scale, scale, Calc.fastSin(a - 0.3f) * 0.01f, ColorF.WHITE);
		BogusCore.egl.modelviewMatrix().pop();
	}

	/**
	 * Takes from the front and returns null when the deck is empty.
	 */
	public Worm giveWorm() {
		if ( worms.size() > 0 ) {
			final Worm w = worms.get(0);
			worms.remove(0);
			return w;
		}
		return null;
	}

	/**
	 * Moves random elements of in to out until in is empty, so the caller's list is consumed.
	 */
	private ArrayList<Worm> scramble(ArrayList<Worm> in) {
		final ArrayList<Worm> out = new ArrayList<Worm>();
		while(in.size() > 0) {
			final Worm w = in.get((int) Calc.random(in.size()));
			in.remove(w);
			out.add(w);
		}
		return out;
	}

	/**
	 * Every worm is accepted, and the giving holder is ignored.
	 */
	public boolean receiveWorm(Worm w, WormHolder h) {
		worms.add(w);
		return true;
	}
		
}
