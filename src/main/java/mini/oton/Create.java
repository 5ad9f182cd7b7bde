/*
 * Shows a multi-page sequence from the "menus" texture, collects typed text and pauses on a
 * loading page before closing. Run saves the global hotspot set, swaps in two hotspots of its own
 * and resets the state. Clicking either hotspot advances a page, step fades pages in and counts
 * down the wait page, and passing the last page restores the saved hotspots. A registered key
 * listener edits the typed string that render draws over the pages.
 */
package mini.oton;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.main.BogusMkII;
import bogus.userInput.Input;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFileChooser;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Create extends TriggeredEvent implements KeyListener {

	Set<Hotspot> stored;
	public Create(InstanceList list, V2D pos) {
		super(list, pos);
		setDepth(-100);
		Input.addKeyListener(this);
	}

	@Override
	public void destroy() {
		Input.removeKeyListener(this);
		super.destroy();
	}

	
	String typed = "";
	int viewing = 0;
	float alpha=0, alphaMult = 0;
	private static final float
	XSCALE = 512, YSCALE = 256,
	X = 176,Y = 115;
	/**
	 * Maps coordinates given in menu-texture pixels into the 512 by 256 box at (176,115). For
	 * example, a texture 1024 wide gives xs 2, so x 18 lands at 176+36=212. The hotspot runs its
	 * links and then advances, except on the wait page, which only the countdown in step leaves.
	 */
	private Hotspot spot(double x, double y, float xscale, float yscale) {
		final float
			xs = tex.width/XSCALE,
			ys = tex.height/YSCALE;
		return new Hotspot(list, X+x*xs, Y+y*ys, xscale*xs, yscale*ys) {
			@Override
			public void run() {
				super.run();
				if (viewing != WAIT) advance();
			}
		};
	}
	
	private static final int WAIT = 8;
	private void advance() {
		typed = "";
		viewing += 1;
		
		// On reaching the wait page a multi-select file dialog opens, and showOpenDialog blocks
		// until it is closed.
		if (viewing == WAIT) {
			JFileChooser c = new JFileChooser();
			c.setMultiSelectionEnabled(true);
			c.showOpenDialog(BogusMkII.frame);
		}
		
		// Past the last texture frame, the hotspots saved by run come back and the sequence starts
		// fading out.
		if (viewing >= tex.length) {
			Hotspot.spots.clear();
			Hotspot.spots.addAll(stored);
			stored.clear();
			on = false;
		}
	}
	Tex tex = TextureLib.tex("menus");
	
	/**
	 * Step event, called at a fixed rate through the game's lifetime.
	 */
	@Override
	public void step() {
		alphaMult = Calc.approachDiv(alphaMult, on?1:0, 32);
		if (on) {
			// Page i is drawn with alpha (alpha - i) * alphaMult, so moving alpha toward viewing+1
			// fades in the newest page while earlier ones stay lit. For example, at viewing 2,
			// pages 0 to 2 reach 3, 2 and 1, and page 3 stays at 0.
			alpha = Calc.approachDiv(alpha, viewing+1, 16);
			// The post-decrement tests the old value, so starting from 2000 the wait page lasts
			// 2001 steps before the sound plays and the page advances.
			if (viewing == WAIT && wait-- <= 0) {
				Audio.play("loaded", null, 1, null, 1);
				advance();
			}
		}
	}
	
	/**
	 * Can your thing be seen without its parent?
	 */
	@Override
	public boolean isVisible() {
		return true;
	}

	/**
	 * Render event, called once per frame. 
	 */
	@Override
	public void render() {
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translatef(X,Y,0);
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().scalef(XSCALE, YSCALE, 1);
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.setColor(ColorF.BOGUSBLUE.deriveAlpha(alphaMult*0.5f));
		BogusCore.egl.enableTexture2D(TextureLib.tex("drop shadow"), 0);
		BogusCore.egl.modelviewMatrix().translatef(64/1024f, 128/1024f, 0);
		BogusCore.egl.nwSquare.render();
		BogusCore.egl.modelviewMatrix().pop();
		BogusCore.egl.pushAttribs(64L);
		BogusCore.egl.setBlendMode(BlendMode.NORMAL);
		for (int i = 0; i < tex.length; i++) {
			BogusCore.egl.setColor(ColorF.WHITE.deriveAlpha((alpha-i)*alphaMult));
			BogusCore.egl.enableTexture2D(TextureLib.tex("menus"), i);
			BogusCore.egl.nwSquare.render();
		}
		
		BogusCore.egl.popAttribs();
		BogusCore.egl.modelviewMatrix().pop();
		
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().scalef(tex.width/XSCALE, tex.height/YSCALE, 1);
		BogusCore.egl.modelviewMatrix().translatef(69, 112, 0);
		Oton.instance(Oton.class).font.render(BogusCore.egl, typed, 0, 0, Compass.NORTHWEST);
		BogusCore.egl.modelviewMatrix().pop();
		BogusCore.egl.setColor(ColorF.WHITE);
		
		if (viewing == WAIT) {
			BogusCore.egl.modelviewMatrix().translatef(256, 192, 0);
			BogusCore.egl.modelviewMatrix().rotatef(wait*-0.1f, 0, 0, 1);
			BogusCore.egl.enableTexture2D(TextureLib.tex("load2"), 0);
			BogusCore.egl.modelviewMatrix().scalef(24,24,1);
			BogusCore.egl.unitSquare.render();
		}
		
		// This pops the first push, which also discards the spinner's translate and rotate.
		BogusCore.egl.modelviewMatrix().pop();
		
		
	}

	boolean on = false;
	/**
	 * Called when it's time for this object to "do its thing".
	 */
	@Override
	public void run() {
		stored = new HashSet<>(Hotspot.spots);
		Hotspot.spots.clear();
		Hotspot.spots.add(spot(18, 61, 112, 194));
		Hotspot.spots.add(spot(223, 127, 47, 119));
		
		
		on = true;
		
		typed = "";
		viewing = 0;
		alpha = 0;
		alphaMult = 0;
		wait = 2000;
	}
	
	
	@Override
	public void keyPressed(KeyEvent arg0) {
		
	}

	@Override
	public void keyReleased(KeyEvent arg0) {
		
	}

	short wait;
	@Override
	public void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();
		// Character 8 is backspace, which drops the last typed character and does nothing on an
		// empty string.
		if (c != 8) {
			typed += c;
		} else if (!typed.isEmpty()) {
			typed = typed.substring(0, typed.length()-1);
		}
		
	}

}
