/*
 * Runs the clickable target of the click minigame as a three-stage state machine. In NORMAL it
 * bounces inside the play area, and each click respawns it somewhere random and faster. After
 * enough clicks it enters PLEAD, sits at the centre and types out dialogue through a chain of
 * alarms. Clicking it then awards the medal and starts DYING, which shakes it and raises the bloom
 * until an alarm ends the minigame with a win. Falling bagels and spoons spawn both on a timer and
 * on every click.
 */
package mini.click;

import static bogus.core.BogusCore.egl;

import audio.Audio;

import bogus.core.flow.WinMinigameException;
import bogus.userInput.Input;

import graphics.Shape;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Mask;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.Font;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;
import owg.util.opengl.ObjModel;
import owg.util.opengl.TTFFontRenderer;

import world.Global;
import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class Bogus extends Entity
{
	private enum Bounce
	{
		H(true, false), V(false, true), BOTH(true, true), NONE(false, false);
		public boolean h, v;
		Bounce(boolean h, boolean v) { this.h = h; this.v = v; }
	}
	private enum State { NORMAL, PLEAD, DYING }
	
	ObjModel model = ObjModel.get(egl, Global.contentRelative("bogus.obj"), null, null);
	
	/**
	 * Starts at -1 so that the constructor's advance raises it to 0.
	 */
	private int level = -1;  
	/**
	 * Bounce limits stored as minX, minY, maxX, maxY within the 864 by 486 play area.
	 */
	private final int[] bounds = { 48, 64, 864 - 48, 486 - 48 };
	private boolean moused = false, clickable = true;
	private float scale = 1f;
	private double z = 0;
	
	private State state = State.NORMAL;
	
	private int lineAt = 0;
	private final String[] lines = { "All of this senseless clicking...", "Won't anyone think of the children?" };
	private String text = "";
	private final TTFFontRenderer font = new TTFFontRenderer(TTFFontRenderer.getFont("comic").deriveFont(Font.PLAIN, 32), 2.3f, ColorF.WHITE, true);
	
	public Bogus()
	{
		super(0, 0, 6);
		setDepth(-500000000);
		advance();
		// Alarm 0 drops one falling object and re-arms itself, so it runs in every state.
		alarm[0] = 5;
		font.forceInitialization(egl);
		mask = new Mask(new Sprite("mask", 0.5f, 0.8f));
	}
	
	public void alarmEvent(int i)
	{
		if (i == 0) { fall(1, 0); alarm[0] = 5 + (int) Calc.random(15); }
		else if (i == 1)
		{
			// Alarm 1 types one character per firing, jitters the position and re-arms with 2.
			// Once the line is complete, alarm 2 clears it 60 later and starts the next line after
			// 30; after the last line, alarm 3 brings the cursor forward, and alarm 4 makes Bogus
			// clickable 90 later.
			String goal = lines[lineAt];
			if (text.length() < goal.length()) { text += goal.charAt(text.length()); Sound.playPitched("boink"); x += Calc.rangedRandom(6); y += Calc.rangedRandom(6); alarm[1] = 2; }
			else alarm[2] = 60;
		}
		else if (i == 2) { text = ""; lineAt++; if (lineAt < lines.length) alarm[1] = 30; else alarm[3] = 30; }
		else if (i == 3) { Click.me.cursor.bringForward(); alarm[4] = 90; }
		else if (i == 4) { clickable = true; }
		else if (i == 5) throw new WinMinigameException();
	}
	
	private void fall(int n, double vsp)
	{
		for (int i = 0; i < n; i++) new Falling(Calc.choose(new ObjModel[]{ Click.me.bagel, Click.me.spoon }), vsp);
	}
	
	/**
	 * Speed rises 0.8 per level: level 0 gives 4 and level 14 gives 15.2.
	 */
	private float speed() { return 4f + level * 0.8f; }
	
	private void advance()
	{
		// Counts the constructor's call and every click, including the PLEAD click, but nothing
		// once DYING.
		if (state != State.DYING) Graveyard.incrementMassGrave(Killable.BOGUS);
		
		if (state == State.NORMAL)
		{
			x = 48 + Calc.random(864 - 48 - 48); y = 48 + Calc.random(486 - 48 - 48);
			
			level++;
			
			setDirSpeed(Calc.random(360), speed());
			// The 15th click reaches level 15 and switches to PLEAD at the centre, unclickable
			// until the dialogue alarms finish.
			if (level >= 15)
			{
				x = 432; y = 253;
				xstart = x; ystart = y;
				hspeed = vspeed = 0;
				state = State.PLEAD;
				scale = 1;
				moused = false;
				clickable = false;
				alarm[1] = 120;
			}
		}
		else if (state == State.PLEAD)
		{
			ClickSpawner.win.award();
			Audio.stopMusic(5);
			state = State.DYING;
			// Alarm 5 later throws WinMinigameException, which ends the minigame.
			alarm[5] = 160;
		}
	}
	
	private Bounce bounce()
	{
		boolean v = y <= bounds[1] || y >= bounds[3];
		boolean h = x <= bounds[0] || x >= bounds[2];
		
		if (h && v) return Bounce.BOTH;
		if (h) return Bounce.H;
		if (v) return Bounce.V;
		return Bounce.NONE;
	}
	
	private void move()
	{
		x += hspeed;
		y += vspeed;
	}
	
	public void step()
	{
		if (state == State.NORMAL)
		{
			move();
			
			Bounce b;
			if ((b = bounce()) != Bounce.NONE)
			{
				Sound.playPitched("boink");
				// Clamping back inside before flipping stops it from staying past a bound and
				// reversing on every step.
				x = Math.min(bounds[2], Math.max(x, bounds[0]));
				y = Math.min(bounds[3], Math.max(y, bounds[1]));
				if (b.h) hspeed *= -1;
				if (b.v) vspeed *= -1;
			}
		}
		else if (state == State.PLEAD)
		{
			// Accelerating climb toward the camera: the first step gives (0 + 3) * 1.02 = 3.06,
			// and growth stops once z reaches 450.
			if (z < 450) { z += 3; z *= 1.02; }
			x = Calc.approachDiv(x, xstart + Calc.rangedRandom(1), 10);
			y = Calc.approachDiv(y, ystart + Calc.rangedRandom(1), 10);
		}
		else
		{
			// DYING adds up to a 10-unit shake before easing back toward the start point, and
			// brightens the bloom each step.
			x = Calc.approachDiv(x + Calc.rangedRandom(10), xstart + Calc.rangedRandom(1), 10);
			y = Calc.approachDiv(y + Calc.rangedRandom(10), ystart + Calc.rangedRandom(1), 10);
			Click.me.increaseBloom();
		}
		if (clickable)
		{
			boolean moused = mask.contains(this, Input.mouseX, Input.mouseY);
			if (moused && !this.moused) Sound.playPitched("moused");
			this.moused = moused;
			// Clicks are checked only while clickable, so in PLEAD they count only after alarm 4.
			if (Input.checkFrameButton(1) && moused) { Sound.playPitched("click"); fall(2, 30); advance(); }
			scale = Calc.approachDiv(scale, moused ? 1.2f : 1, 3);
		}
		alarmStep();
	}
	
	public void render()
	{
		// The negative Y scale reverses face winding, so culling is off while the model draws and
		// is restored afterwards.
		egl.setCullFaceEnabled(false);
		egl.modelviewMatrix().push();
		egl.modelviewMatrix().translated(x, y, z);
		egl.modelviewMatrix().scalef(60 * scale, -60 * scale, 32);
		model.render();
		egl.modelviewMatrix().pop();
		egl.setCullFaceEnabled(true);
		if (text.length() > 0)
		{
			// The text overlay uses a fresh ortho projection in screen coordinates; every matrix
			// and attribute is restored afterwards.
			egl.pushAttribs(~0);
			egl.modelviewMatrix().push();
			egl.projectionMatrix().push();
			egl.resetAttribs(~5);
			egl.modelviewMatrix().identity();
			egl.projectionMatrix().identity();
			egl.projectionMatrix().ortho(0f, 864, 486, 0f, -1f, 1f);
			egl.modelviewMatrix().push();
			egl.modelviewMatrix().translatef(100, 386, 0);
			egl.setColor(ColorF.BLACK);
			Shape.drawRectangle(true, 0, 0, 664, 80);
			// Centred on the full line's width rather than the typed part, so the text stays put
			// while typing; alarm 2 clears text before lineAt passes the last line, which keeps
			// this index in range.
			font.render(egl, text, 332 - (int) (font.getLineWidth(lines[lineAt]) / 2), 11, Compass.NORTHWEST);
			egl.modelviewMatrix().pop();
			egl.modelviewMatrix().pop();
			egl.projectionMatrix().pop();
			egl.popAttribs();
		}
	}
}
