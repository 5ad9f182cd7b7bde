/*
 * Runs a side-scrolling throwing scene. Each step the tiled city background scrolls left, and
 * repeating alarms spawn scenery and Idiot entities past the right edge while a KasteBogus walks
 * in carrying the current KasteKuk. beginStep saves and clears aimAt, so endStep only sees a
 * target set during the current step. endStep then shows a pulsing marker over that target, beeps
 * when the aim appears or disappears, and on a left click hands the target to the thrower. next()
 * frees this scene's textures, awards the win and leaves by throwing ReturnToMapException.
 */
package mini.dicks;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.flow.ReturnToMapException;
import bogus.settings.Settings;
import bogus.userInput.Input;

import fenlanix.deprecated.Sprite;

import java.util.ArrayList;

import mini.owg.MinEntity;
import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.data.Pair;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;

public class Kast extends OwgEntity2D implements Skjerm, Disposable {

	/**
	 * Textures from the throwingSprites folder belong to this scene and are freed in dispose.
	 */
	private ArrayList<Tex> loadedTextures = TextureLib.loadDir(Global.contentRelative("throwingSprites"), Settings.settings.forcePOTS);

	private static final float SPEED = 4;

	private final Tex city = TextureLib.tex("city_tile");

	/**
	 * Horizontal background offset in pixels, kept in [0, 385) by step.
	 */
	float cityX;

	/**
	 * Each pair holds a sprite and its base scale; alarm 0 draws one at random at 1.5 times that
	 * scale.
	 */
	final Pair<Sprite, Float>[] foliage;

	final Dicks dicks;

	final KasteBogus bogus;

	Idiot aimAt;
	/**
	 * Stays true until the first throw and decides whether alarm 3 shows the hint text.
	 */
	boolean id;
	OwgEntity2D idText;
	private OwgEntity2D aimRenderer;

	/**
	 * Cases 0 to 2 rearm their own alarm with a random delay so spawning repeats; case 3 is armed
	 * once, so the hint appears at most once.
	 */
	@Override
	protected void alarmTriggered(int t)
	{
		switch(t) {
		case 0:
			alarm[0] = (short)(120.+ Calc.random(120.));

			Pair<Sprite, Float> sprite = foliage[(int) Calc.random(3.)];

			// Foliage starts at x 1000, past the right edge, and drifts left 6 pixels per step
			// behind the other entities at depth -20.
			new CityDecoration(list, new V2D(1000, 900 - Calc.random(200.)), -20, sprite.a, sprite.b*1.5f, 6);

			return;

		case 1:
			alarm[1] = (short)(240.+ Calc.random(240.));

			new CityDecoration(list, new V2D(900, 392 - Calc.random(40.)), -5, new Sprite("cone", Compass.SOUTH), 0.4f, 4);

			return;

		case 2:
			alarm[2] = (short)(20.+ Calc.random(120.));

			new Idiot(this, new V2D(1000, 305 - (Calc.random() * 20)), 4);

			return;

		// At frame 600 the hint is shown only if no throw has happened yet.
		case 3:
			if(!id)
				return;

			// Placed at half the camera width and a third of its height, with a colour that pulses
			// between white and black with sixtystage.
			idText = new OwgEntity2D(dicks.cam.size.clone().multiply(0.5, 0.33), -1000)
			{
				@Override
				public void render()
				{
					dicks.bigFont.setColor(ColorF.WHITE.deriveMix(ColorF.BLACK, Calc.patrol(dicks.sixtystage/30f, 1)));
					dicks.bigFont.render(BogusCore.egl, "LEFT CLICK A CITIZEN", (float)pos.x(), (float)pos.y(), Compass.CENTER);
				}
			};

			return;
		}
	}

	public Kast(Dicks f)
	{
		super(new V2D());

		// Repeating is turned on so the texture-matrix shift in render wraps the tile instead of
		// stretching its edge.
		city.setRepeating(BogusCore.egl, true, false);
		cityX = 0;

		this.foliage = new Pair[] { new Pair(new Sprite("bush", Compass.SOUTH), 0.6f),
				new Pair(new Sprite("tree1", Compass.SOUTH), 0.9f),
				new Pair(new Sprite("tree2", Compass.SOUTH), 0.8f) };

		dicks = f;
		// The thrower starts off-screen at x -64, 90% of the way down the camera.
		bogus = new KasteBogus(this, new V2D(-64, dicks.cam.size.y() * 0.9));
		alarm[0] = 45;
		alarm[1] = 260;
		alarm[2] = 100;
		id = true;
		idText = null;
		alarm[3] = 600;

		aimAt = null;

		// The aim marker stays hidden until endStep finds a target.
		aimRenderer = new OwgEntity2D(new V2D(), -100);
		aimRenderer.texture = TextureLib.tex("love");
		aimRenderer.setVisible(false);
	}

	@Override
	public void next()
	{
		// destroy runs dispose(true) first, so textures are freed before the exception unwinds out
		// of the step.
		this.destroy();
		DicksSpawner.win.award();
		throw new ReturnToMapException();
	}

	private Idiot prevAimAt;

	@Override
	public void beginStep()
	{
		prevAimAt = aimAt;
		aimAt = null;
	}

	@Override
	public void step()
	{
		// Example: cityX 384 + 4 = 388, and 388 % 385 = 3.
		cityX = (cityX + SPEED) % 385;

		super.step();
	}

	@Override
	public void endStep()
	{
		// Without a held KasteKuk that still has its pointer, any aim is dropped. KasteKuk.throwAt
		// nulls peker, so clicks do nothing while an item is in flight.
		if(bogus == null || bogus.currKuk == null || bogus.currKuk.peker == null)
			aimAt = null;

		if(aimAt == null)
		{
			// The same beep plays with last argument 1.0 when aim is lost and 2.0 when it is
			// gained, because prevAimAt tells the two edges apart.
			if(prevAimAt != null)
				Audio.play("beep-07", null, 1.0, null, 1.0);

			aimRenderer.setVisible(false);
		}
		else
		{
			if(prevAimAt == null)
				Audio.play("beep-07", null, 1.0, null, 2.0);

			// The scale pulses 10% around 0.66, and one cycle spans 30 units of sixtystage.
			aimRenderer.xScale = 0.66f * (1 + 0.1f * Calc.fastSin(dicks.sixtystage * (float) Math.PI / 15));
			aimRenderer.yScale = aimRenderer.xScale;
			aimRenderer.setVisible(true);
			// The marker sits above the target by 60% of its height.
			aimRenderer.pos.set(aimAt.pos).add(0, -aimAt.getHeight() * 0.6);

			if(Input.checkFrameButton(java.awt.event.MouseEvent.BUTTON1))
			{
				if(idText != null)
				{
					idText.destroy();
					idText = null;
				}

				id = false;

				aimAt.prepareYourAnus();
				bogus.throwAt(aimAt);
			}
		}
	}

	@Override
	public void dispose(boolean glThread)
	{
		// Destroying textures needs the GL thread; other calls free nothing, and clearing the list
		// makes a repeat call do nothing.
		if(glThread)
		{
			for(Tex t : loadedTextures)
				t.destroy(BogusCore.egl);

			loadedTextures.clear();
		}
	}

	@Override
	public void destroy()
	{
		dispose(true);
		super.destroy();
	}

	/**
	 * Scenery that slides left by hspeed each step, is mirrored horizontally at random, and
	 * removes itself once x drops below -128.
	 */
	class CityDecoration extends MinEntity
	{
		private final Sprite sprite;
		private final float xscale, yscale, hspeed;

		public CityDecoration(InstanceList list, V2D pos, int depth, Sprite sprite, float scale, float hspeed)
		{
			super(list, pos);
			setDepth(depth);

			this.sprite = sprite;

			this.xscale = scale*(Math.random()>0.5?1:-1);
			this.yscale = scale;
			this.hspeed = hspeed;
		}

		@Override
		public void step()
		{
			pos.x(pos.x() - hspeed);

			if(pos.x() < -128)
				destroy();
		}

		@Override
		public void render()
		{
			BogusCore.egl.setColor(ColorF.WHITE);

			sprite.render(0, pos.x(), pos.y(), xscale, yscale, 0, ColorF.WHITE);
		}
	}

	@Override
	public void render()
	{
		final MatrixStack mv = BogusCore.egl.modelviewMatrix();

		mv.push();

		// This stretches the unit square to 864 by 486 pixels.
		mv.scalef(864f, 486f, 1);

		BogusCore.egl.setColor(ColorF.WHITE);

		BogusCore.egl.enableTexture2D(city, 0);

		BogusCore.egl.textureMatrix().push();
		// cityX / 385 shifts the texture by a fraction of one repeat; when cityX wraps to near
		// zero the shift drops by about a whole repeat, which looks the same on a repeating
		// texture.
		BogusCore.egl.textureMatrix().translated(cityX / 385, 0, 0);
		// Scaling by 2.25 repeats the tile 2.25 times across, so one repeat spans 864 / 2.25 = 384
		// pixels.
		BogusCore.egl.textureMatrix().scalef(2.25f, 1, 1);

		BogusCore.egl.nwSquare.render();

		BogusCore.egl.textureMatrix().pop();

		mv.pop();
	}

	@Override
	public boolean canPause()
	{
		return true;
	}
}
