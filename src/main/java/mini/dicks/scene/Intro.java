/*
 * Shows the workshop background at double scale and reveals one instruction line every 90 steps
 * through alarm 0, with a sound on each. While lines are still appearing, a ring blur of the
 * background grows; once all are shown, it fades. Enter or Space skips ahead during the reveal,
 * and after it hands over to Planke. Render writes the revealed text into the stencil buffer only,
 * then draws a drifting wood texture additively where the stencil is 1, so the words appear cut
 * from wood.
 */
package mini.dicks.scene;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import java.awt.event.KeyEvent;

import mini.dicks.Dicks;
import mini.dicks.Planke;
import mini.dicks.Skjerm;
import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Intro extends OwgEntity2D implements Skjerm
{
	final String[] text =
	{
		"Use the mouse to",
		"trace the given shapes",
		"with the left mouse button.",
		"Make at least 3 sculptures",
		"with at least 80% accuracy.",
		"Press Enter or Space."
	};
	public final Dicks dicks;
	/**
	 * Number of lines revealed, from 0 up to text.length; render draws text[0] to text[stage-1].
	 */
	int stage;
	long timer=0;
	/**
	 * Count of blur rings, between 0 and 2.5; the fractional part sets the alpha of the last ring.
	 */
	float blur = 0.0f;
	public Intro(Dicks dicks)
	{
		super(new V2D(0, 0));
		this.dicks = dicks;
		this.texture = TextureLib.tex("workshop");
		orientation = Compass.NORTHWEST;
		xScale = 2;
		yScale = 2;
		Audio.loop("intro", null, 0.5, null, 1);
		// The first line appears after 90 steps.
		alarm[0] = 90;
	}

	@Override
	protected void alarmTriggered(int index)
	{
		// Once stage reaches text.length the alarm is not re-armed, so the reveal stops.
		if (index == 0 && stage < text.length)
		{
			stage++;
			Audio.play("AAA", null, 0.1, null, 0.5 + Math.random());
			alarm[0] = 90;
		}
	}
	
	@Override
	public void step()
	{
		// At 1/30 per step the blur reaches its 2.5 cap after 75 steps; after the last line it
		// falls by the same rate to 0.
		if (stage < text.length)
			blur = (float) Math.min(blur + 1d / 30d, 2.5);
		else
			blur = (float) Math.max(blur - 1d / 30d, 0);
		// During the reveal a key press only shortens the current wait to one alarm tick; the
		// scene ends only after every line is shown.
		if (Input.checkFrameKey(KeyEvent.VK_ENTER) || Input.checkFrameKey(KeyEvent.VK_SPACE))
			if (stage < text.length)
				alarm[0] = 1;
			else
				next();
		super.step();
		timer++;
	}
	
	@Override
	public void render()
	{
		float b = 0.5f;
		BogusCore.egl.setColor(b, b, b, 1);
		drawTexture(texture, imageIndex, pos, orientation, xScale, yScale, angle);
		V2D tmp = pos.clone();
		// Ring i draws N = 4·2^i copies at radius 3(i+1), each with alpha 1/N. For blur 2.5 that
		// is rings of 4, 8 and 16 copies at radii 3, 6 and 9, and the last ring has alpha 0.5/16
		// per copy.
		for (int i = 0; i < blur; i++)
		{
			int N = (int) Math.round(4 * Math.pow(2, i));
			BogusCore.egl.setColor(b, b, b, (i == (int) blur ? blur - i : 1) / N);
			for (int j = 0; j < N; j++)
			{
				float a = (float) Math.PI * 2 * j / N;
				tmp.set(pos).add((i + 1) * 3 * Calc.fastCos(a), (i + 1) * 3 * Calc.fastSin(a));
				drawTexture(texture, imageIndex, tmp, orientation, xScale, yScale, angle);
			}
		}
		// Alpha test at 0.5 lets only solid glyph pixels mark the stencil.
		BogusCore.egl.clearStencil(0);
		BogusCore.egl.setStencilTestEnabled(true);
		BogusCore.egl.setAlphaTestEnabled(true);
		BogusCore.egl.setAlphaTestThreshold(0.5f);
		// GL_ALWAYS; GL_KEEP, GL_KEEP, GL_REPLACE
		BogusCore.egl.setStencilFunc(519, 1, 255);
		BogusCore.egl.setStencilOp(7680, 7680, 7681);
		// Colour writes are off, so the text itself leaves no visible pixels and only sets stencil
		// values.
		BogusCore.egl.setColorMask(false, false, false, false);
		dicks.bigFont.setColor(ColorF.WHITE);
		dicks.bigFont.begin(BogusCore.egl);
		for (int i = 0; i < stage; i++)
			dicks.bigFont.draw(text[i], 432, (i + 0.375f) * (486 / text.length + 1), Compass.CENTER);
		dicks.bigFont.end();
		BogusCore.egl.setBlendMode(BlendMode.ADD);
		BogusCore.egl.setAlphaTestEnabled(false);
		BogusCore.egl.setColorMask(true, true, true, true);
		// GL_EQUAL; GL_KEEP for all stencil ops
		BogusCore.egl.setStencilFunc(514, 1, 255);
		BogusCore.egl.setStencilOp(7680, 7680, 7680);
		BogusCore.egl.setColor(ColorF.WHITE);
		BogusCore.egl.textureMatrix().push();
		// The texture offset circles with angle a while its radius d swings between -2 and 2, so
		// the wood drifts slowly behind the letters.
		float a = timer / 231.0f;
		float d = 2.0f * Calc.fastSin(timer / 177.0f);
		BogusCore.egl.textureMatrix().translated(Math.cos(a) * d, -0.02 + Math.sin(a) * d / 16d, 0);
		BogusCore.egl.textureMatrix().scalef(16, text.length, 1);
		Tex t = TextureLib.tex("woodDead");
		// Scales the texture so it spans 864 by 485 units whatever its pixel size.
		drawTexture(t, 0, pos, orientation, 864 / (float) (t.width), 485 / (float) (t.height), angle);
		BogusCore.egl.textureMatrix().pop();
		// Stencil test and blend mode are restored for whatever renders next.
		BogusCore.egl.setStencilTestEnabled(false);
		BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
	}
	
	@Override
	public void destroy()
	{
		Audio.stop("intro");
		super.destroy();
	}

	@Override
	public void next()
	{
		destroy();
		// This screen is destroyed, which also stops its music, before Planke takes over.
		dicks.next(new Planke(dicks));
	}

	@Override
	public boolean canPause()
	{
		return false;
	}
}
