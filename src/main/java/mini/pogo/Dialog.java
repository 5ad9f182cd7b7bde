/*
 * A single speech frame that grows in while a caller keeps sending it text and shrinks away once
 * the calls stop. Building a new frame destroys the one registered in Pogo.me.dialog and takes its
 * place. receive stores the text and sets on, and render clears on after each drawn frame. So step
 * shrinks the frame unless receive was called again since the last render. The text is emptied
 * only once the frame is nearly closed, and only then can a different message take over.
 */
package mini.pogo;

import bogus.core.BogusCore;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;

import mini.hug.Shake;

import owg.util.euclidian.Compass;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;

public class Dialog extends Entity
{
	
	/**
	 * Sprite scale at full open; render multiplies it by xscale.
	 */
	private static final float SCALE = 90F / 128F;
	
	private final Shake shake = new Shake(0.1);
	
	private String text = "";
	
	private boolean on = false;
	
	public Dialog()
	{
		// Only newest dialog frame matters (the last one to be instantiated in code)
		super(0, 0);
		if(Pogo.me.dialog != null && !Pogo.me.dialog.isDestroyed())
			Pogo.me.dialog.destroy();
		Pogo.me.dialog = this;
		// Starts closed so step grows it in at 0.05 per step, fully open after 20 steps.
		xscale = 0;
		setDepth(-100001);
	}
	
	public void receive(String text)
	{
		// A different message is ignored while one is showing; it gets in only after step has
		// emptied text, which happens once the frame shrinks below 0.1.
		if(this.text.equals("") || this.text.equals(text))
		{
			if(this.text.equals(""))
			{
				// The sound plays on first arrival only, not on every repeated call with the same
				// text.
				Sound.playPitched("reading");
			}
			this.text = text;
			on = true;
		}
	}
	
	@Override
	public void step()
	{
		if(!on)
		{
			xscale = Math.max(0, xscale - 0.05F);
			// At 0.05 per step, a fully open frame takes about 18 to 19 steps to fall below this
			// threshold.
			if(xscale < 0.1F)
			{
				text = "";
			}
		}
		else
		{
			xscale = Math.min(1, xscale + 0.05F);
		}
	}
	
	@Override
	public void render()
	{
		if(xscale > 0)
		{
			// Slides the frame upward as it closes; at xscale 0.5, yy is -75.
			double yy = -(1F - xscale) * 150;
			Pogo.me.DIALOG.render(0, 432 + shake.x, 140 + yy + shake.y, xscale * SCALE, xscale * SCALE, 0, ColorF.WHITE);
			BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().translated(432, 110 + yy, 0);
			BogusCore.egl.modelviewMatrix().scalef(xscale * 0.5F, xscale * 0.5F, 1);
			Pogo.me.font.render(BogusCore.egl, text, 0, 0, Compass.SOUTH);
			BogusCore.egl.modelviewMatrix().pop();
			BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
			// The frame stays open only if receive is called again before the next render.
			on = false;
		}
	}
	
	@Override
	public void destroy()
	{
		// Only newest dialog frame matters (the last one to be instantiated in code)
		if(Pogo.me.dialog == this)
			Pogo.me.dialog = null;
		shake.destroy();
		super.destroy();
	}
	
}
