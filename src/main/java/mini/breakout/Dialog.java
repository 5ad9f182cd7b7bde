/*
 * Shows spoken speech-bubble lines one at a time. Each invoke takes the next index from script,
 * lets that Line play its audio clip, and adds a Box for its text. A Box grows, lingers for a time
 * set by its text length, then shrinks while drifting away. step advances every box and removes
 * finished ones. render draws them with depth and stencil tests off, saving and restoring
 * attributes and both matrices. Setting down moves boxes created afterwards lower on screen.
 */
package mini.breakout;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sprite;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Locale;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;

public class Dialog extends Entity
{
	private final Sprite speech = new Sprite("speech");
	private final Line[] line = new Line[] {
		new Line("HELLO BOGUS"),
		new Line("HELLO BOGUS PLEASE PLAY MY VIDEO GAME"),
		new Line("PLAY GAME"),
	
		new Line("PLAY MY VIDEO GAME"),
		new Line("PLEASE PLAY MY VIDEO GAME"),
		new Line("PLEASE MY GAME"),
		new Line("VIDEO VIDEO VIDEO VIDEO")
		};
	
	private ArrayList<Box> box = new ArrayList<Box>();
	/**
	 * Indices into line; entries may repeat, and 2 appears three times.
	 */
	private final int[] script = new int[] {
		0,
		1,
		2,
		3,
		4,
		2,
		5,
		2,
		6,
		6,
	};
	private int at = 0;
	private final Font myFont;
	private final TTFFontRenderer font;
	
	public boolean down;

	public Dialog() 
	{
		super(0, 0);
		
		myFont = TTFFontRenderer.getFont("MD Thaitype A").deriveFont(Font.PLAIN, 25f);
		font = new TTFFontRenderer(myFont, Breakout.BLU, false);
		down = false;
		font.forceInitialization(BogusCore.egl);
		setDepth(-2147483646);
	}
	
	public void invoke()
	{
		// Calls past the end of script add nothing but still advance at.
		if(at < script.length)
			box.add(new Box(line[script[at]]));
		at++;
	}

	@Override
	public void step()
	{
		for(Box b : box)
			b.step();
		
		// Finished boxes are gathered first and removed afterwards, since removing inside the
		// for-each over box would throw ConcurrentModificationException.
		ArrayList<Box> die = new ArrayList<Box>();
		for(Box b : box)
			if(b.canBeRemoved())
				die.add(b);
		
		for(Box b : die)
			box.remove(b);
	}
	
	@Override
	public void render()
	{
		if(box.size() > 0)
		{
			// Attributes and both matrices are saved so that renderPrepare and the box drawing
			// leave no state behind; they are restored after the boxes are drawn.
			BogusCore.egl.pushAttribs(-1L);
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.projectionMatrix().push();
			
			BogusCore.egl.setStencilTestEnabled(false);
			BogusCore.egl.setDepthTestEnabled(false);
			Breakout.me.renderPrepare();
			for(Box b : box)
				b.render();
			BogusCore.egl.popAttribs();
			
			BogusCore.egl.projectionMatrix().pop();
			BogusCore.egl.modelviewMatrix().pop();
		}
	}
	
	private class Box
	{
		private double x = 432;
		private double y = 90;
		
		private double scale, goal;
		/**
		 * Steps of life per character, e.g. "HELLO BOGUS" has 11 characters, giving (int)38.07 =
		 * 38 steps.
		 */
		public static final double MULTIPLIER = 3.4615384615384617;
		private int life;
		
		private String text;
		
		public Box(Line line)
		{
			if(down)
				y = 396;
			
			text = line.invoke();
			scale = .5;
			goal = 1.5;
			life = (int)((double)text.length()*MULTIPLIER);
		}
		
		public void step()
		{
			if(life > 0)
			{
				// While alive, goal starts at 1.5 and is moved toward 1, and scale is moved toward
				// goal, so the bubble swells and then settles.
				goal = Calc.approachDiv(goal, 1, 5);
				scale = Calc.approachDiv(scale, goal, 2);
			}
			else
			{
				// After life ends, goal is 0. The offset uses (1-scale) as its distance and scale
				// as its angle, so the box drifts out along a turning path as it shrinks.
				scale = Calc.approachDiv(scale, goal, 10);
				x += Calc.dirX(30.*(1-scale), scale * Math.PI * 4.);
				y += Calc.dirY(30.*(1-scale), scale * Math.PI * 4.);
			}
			
			life--;
			
			if(life <= 0)
			{
				goal = 0;
				// The fixed decrement makes scale reach zero in finitely many steps rather than
				// only approaching it, so canBeRemoved eventually holds.
				scale -= .01;
			}
			
			x += Calc.rangedRandom(.2);
			y += Calc.rangedRandom(.2);
		}
		
		public boolean canBeRemoved()
		{
			if(scale <= 0.0)
				return true;
			return false;
		}
		
		public void render()
		{
			if(scale > 0.0)
			{
				speech.render(0, x, y, (float)scale, (float)scale, 0, ColorF.WHITE);
				BogusCore.egl.modelviewMatrix().push();
				BogusCore.egl.modelviewMatrix().translated(x, y, 0);
				BogusCore.egl.modelviewMatrix().scalef((float)scale,(float) scale, 1);
				font.render(BogusCore.egl, text, 0, 0, Compass.CENTER);
				BogusCore.egl.modelviewMatrix().pop();
			}
		}
	}
	
	private class Line
	{
		private String text;
		private Clip clip;
		
		public Line(String text)
		{
			this.text = text;
			// The clip name is the text lowercased with spaces removed, e.g. "PLAY GAME" becomes
			// "playgame".
			clip = Audio.getClip(text.toLowerCase(Locale.ENGLISH).replaceAll(" ", ""));
			clip.setPosition(null, .8);
		}
		
		public String invoke()
		{
			clip.play();
			return text;
		}
	}
}
