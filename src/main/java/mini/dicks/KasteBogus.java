/*
 * Drives the thrower figure. It walks right at 3 pixels per step, stops after 150 frames, starts
 * the music and takes the first item from dicks.popP() as its KasteKuk. A throw sets st to 1, and
 * when the KasteKuk lands it calls dickDestroyed, which loads the next item or, when popP returns
 * null, sets st to 2 and starts the ending chain of alarms 1, 2 and 3. A child arm entity copies
 * the body's position and frame every endStep and picks its texture from st.
 */
package mini.dicks;

import audio.Audio;

import fenlanix.deprecated.Sound;

import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class KasteBogus extends OwgEntity2D
{
	Tex arm1, arm2;
	OwgEntity2D bogArmRenderer;

	/**
	 * 0 while holding an item, 1 once it is thrown, 2 when no items remain.
	 */
	int st;
	KasteKuk currKuk;
	Kast kast;

	public KasteBogus(Kast kast, V2D pos)
	{
		super(pos, -10);

		this.kast = kast;

		st = 0;

		speed.p[0] = 3;
		alarm[0] = 150;
		orientation = Compass.CENTER;
		xScale = 0.5f;
		yScale = xScale;
		imageSpeed = 2f / 30f;
		texture = TextureLib.tex("bog");
		arm1 = TextureLib.tex("bogarm1");
		arm2 = TextureLib.tex("bogarm2");

		bogArmRenderer = new OwgEntity2D(pos.clone(), -12)
		{
			@Override
			public void endStep()
			{
				pos.set(KasteBogus.this.pos);

				// The arm frame trails the body's frame by 2/16, wrapped by Calc.cyclic with a
				// period of 2.
				imageIndex = Calc.cyclic(KasteBogus.this.imageIndex - 2f / 16f, 2);
				texture = KasteBogus.this.st == 1 ? arm2 : arm1;
			}
		};

		bogArmRenderer.xScale = xScale;
		bogArmRenderer.yScale = yScale;
		bogArmRenderer.orientation = orientation;
	}

	@Override
	public void destroy()
	{
		bogArmRenderer.destroy();
		bogArmRenderer = null;

		super.destroy();
	}

	public void throwAt(Idiot targ)
	{
		Audio.play("toss", null, 1.0, null, 0.95 + Math.random() * 0.1);

		// currKuk must be non-null here; Kast only calls this while currKuk has its pointer.
		currKuk.throwAt(targ);
		st = 1;
	}

	@Override
	protected void animationWrap()
	{
		Sound.playPitched("leaveStep");

		// Each animation loop plays one step sound now and a second one 15 frames later through
		// alarm 4.
		alarm[4] = 15;
	}

	@Override
	protected void alarmTriggered(int t)
	{
		switch(t) {
		case 0:
			Audio.playMusic(1, 30, 0.6, new String[] { "the young urban dick tosser_0.ogg", "the young urban dick tosser_1.ogg" });

			speed.p[0] = 0;
			currKuk = new KasteKuk(this, kast.dicks.popP());

			return;

		// Ending sequence: slide the "awesome" sprite left from the right edge at 10 pixels per
		// step, dim the screen at half alpha, and walk again. After 354 frames alarm 2 starts a
		// 240-frame fade, and alarm 3 then advances the screen.
		case 1:
			new OwgEntity2D(kast.dicks.cam.size.clone().multiply(1, 0.5), -101)
			{
				{
					texture = TextureLib.tex("awesome");
					orientation = Compass.WEST;

					xScale = 2;
					yScale = 2;

					speed.p[0] = -10;
				}
			};

			FadeOut fadeOut = new FadeOut(kast.dicks.cam, -100, 1);

			fadeOut.color = ColorF.BLACK.deriveAlpha(0.5f);

			speed.p[0] = 3;

			alarm[2] = 354;

			return;

		case 2:
			alarm[3] = 240;

			new FadeOut(kast.dicks.cam, -1000, 240);

			return;

		case 3:
			Dicks.instance(Dicks.class).current().next();

			return;

		case 4:
			Sound.playPitched("leaveStep2");

			return;
		}
	}

	public void dickDestroyed()
	{
		Dicks.CompressedDick did = kast.dicks.popP();

		// popP returning null means every item has been thrown.
		if(did == null)
		{
			currKuk = null;
			st = 2;

			Audio.playMusic(-1, 120, 0.8, new String[] { "good_fanfare.ogg" });

			alarm[1] = 120;
		}
		else
		{
			currKuk = new KasteKuk(this, did);
			st = 0;
		}
	}
}
