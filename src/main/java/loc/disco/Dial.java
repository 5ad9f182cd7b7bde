/*
 * An editor-placed volume dial. While the player is within 128 units horizontally, up and down
 * arrows move the disco music volume by 0.01 per step, and a looping dial sound plays while either
 * key is held. A bobbing arrow entity shows whenever the player is in range. start must run before
 * step, because step uses the OverDial that start creates. render turns the dial's second frame to
 * match the current volume.
 */
package loc.disco;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Dial extends Entity implements Startable2D
{
	// -300 and 240 degrees in radians
	private transient float MULT = -5.2359877f;
	private transient float ADJUST = 4.1887903f;

	private transient OverDial over;
	private transient boolean playing = false;
	private final transient Clip dial = Audio.getClip("dial");

	public Dial(V2D pos)
	{
		super(pos);
		dial.setLooping(true);
		sprite = new Sprite("dial");
		setDepth(4);
		xscale = 0.25f;
		yscale = xscale;
	}

	private void stop()
	{
		dial.stop();
		playing = false;
	}

	@Override
	public void step()
	{
		// Reads the player through Disco.me.bogus, so that reference must be set whenever dials
		// step.
		if (Math.abs(x - Disco.me.bogus.getX()) <= 128)
		{
			over.setVisible(true);

			// 38 = up arrow, 40 = down arrow
			boolean up = Input.checkKey(38);
			boolean down = Input.checkKey(40);

			if (up)
				Disco.me.incrementMusic(0.01f);
			else if (down)
				Disco.me.incrementMusic(-0.01f);

			// Releasing both keys stops the loop; the playing flag keeps the clip from restarting
			// on every held step.
			if (!up && !down)
			{
				stop();
			} else if (!playing)
			{
				playing = true;
				dial.play();
			}
		} else
		{
			stop();
			over.setVisible(false);
		}
	}

	@Override
	public void render()
	{
		BogusCore.egl.setColor(ColorF.WHITE); // NOTICE THIS NECESSITY!
		sprite.render(0, x, y, xscale, yscale, 0);
		// Needle angle is 240 degrees minus 300 degrees times volume: about 4.19 rad at volume 0
		// and about -1.05 rad at volume 1.
		sprite.render(1, x, y, xscale, yscale, ADJUST + MULT * Disco.me.musicVolume);
	}

	class OverDial extends Entity implements Ephemeral
	{
		int sin = 0;

		public OverDial(double x, double y)
		{
			super(x, y);
			sprite = new Sprite("arrow");
			setVisible(false);
			setDepth(-80);
			xscale = 0.75f;
		}

		@Override
		public void step()
		{
			// Counter cycles 0..59, so the arrows bob through one full sine period every 60 steps.
			sin = ++sin % 60;
		}

		@Override
		public void render()
		{
			// The two frames are offset by plus and minus this amount in y: 48 units with a wobble
			// of up to 4.
			final float add = 48 + Calc.fastSin(sin / 30f * 3.1415927f) * 4;
			BogusCore.egl.setColor(ColorF.WHITE);
			sprite.render(0, x, y + add, xscale, xscale, 0);
			sprite.render(1, x, y - add, xscale, xscale, 0);
		}
	}

	@Override
	public void start()
	{
		over = new OverDial(x, y);
	}
}
