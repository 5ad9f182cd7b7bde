/*
 * Shows a full-screen warning image with a blinking prompt that fades in, waits for a key press,
 * then fades out and hands control onward. step moves the shared fade level in toward goal and
 * counts frames in timer, and render turns both into sprite alpha. Once acknowledged and faded to
 * .1 or below, it advances the enclosing concatenated sequence, or throws ReturnToMapException
 * when there is none.
 */
package title.warning;

import bogus.core.BogusCore;
import bogus.core.CoreParams;
import bogus.core.flow.ReturnToMapException;
import bogus.minigame.ConcatenatedMinigame;
import bogus.minigame.MinigameBase;
import bogus.minigame.PauseManager;
import bogus.userInput.Input;

import graphics.Shape;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.ComponentDimensionSupplier;
import owg.util.editor2d.Camera2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Warning implements MinigameBase
{
	private final Sprite back = new Sprite("warning");
	
	private final Sprite front = new Sprite("press");
	
	/**
	 * The centre of the 864 by 486 orthographic view set up in render.
	 */
	private final V2D pos = new V2D(432, 243);
	
	private float in = 0;
	
	private float goal = 1;
	
	private long timer;
	
	@Override
	public void step()
	{
		in = Calc.approachDiv(in, goal, goal > .5f ? 30 : 5);
		
		if(goal > .5f)
		{
			// A press counts only once the fade is past .7, so a press early in the fade-in is
			// ignored.
			if(Input.checkAnyKeyPressed() && !Input.checkFrameKey(115) && in > .7f)
			{
				goal = 0;
				Sound.playPitched("acknowledge");
			}
		}
		else if(in <= .1f)
		{
			ConcatenatedMinigame c = ConcatenatedMinigame.instance();
			if(c == null)
				throw new ReturnToMapException();
			c.advance();
		}
		
		timer++;
	}
	
	@Override
	public void render()
	{
		BogusCore.egl.clearScreen(ColorF.BLACK);
		
		Camera2D.establishScissorAndViewportFromAspectRatios(new ComponentDimensionSupplier(BogusCore.panel), 16d / 9d);
		
		BogusCore.egl.projectionMatrix().identity();
		BogusCore.egl.projectionMatrix().ortho(0, 864, 486, 0, -1, 1);
		BogusCore.egl.setScissorEnabled(false);
		
		BogusCore.egl.setColor(ColorF.BLACK);
		Shape.drawRectangle(0, 0, 864, 486);
		
		back.render(0, pos.x(), pos.y(), 1, 1, 0, new ColorF(ColorF.WHITE, in));
		// The prompt alpha is in times sin squared of a phase that cycles every 256 steps, so it
		// is zero at timer 0 and 128 and full at 64 and 192, which makes it blink.
		front.render(0, pos.x(), pos.y(), 1, 1, 0, new ColorF(ColorF.WHITE, in * (float) Math.pow(Calc.fastSin(6.2831855f * (timer % 256) / 256f), 2)));
		
		BogusCore.egl.setColor(ColorF.WHITE);
	}
	
	@Override
	public void init(){}
	
	@Override
	public void completed(){}
	
	@Override
	public CoreParams getCoreParams()
	{
		return new CoreParams(60, 60);
	}
	
	@Override
	public PauseManager getPauseManager()
	{
		return null;
	}
	
	@Override
	public void dispose(boolean isGLThread) {}
}
