/*
 * Shows the end-of-round tally. Alarm 0 places one small Kuk per collected item across a row
 * centred on x 432, seven frames apart. Then st rises step by step to reveal the verdict,
 * quantity, quality and total lines, with a sound for each. With fewer than MIN_DICKS items the
 * screen returns to the map after the verdict; otherwise it clears the scene and moves to Leave.
 */
package mini.dicks;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.flow.ReturnToMapException;

import mini.dicks.scene.Leave;
import mini.owg.OwgEntity2D;

import owg.util.editor2d.EntityBase;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Opptelling extends OwgEntity2D implements Skjerm
{
	public final Dicks dicks;

	int index = 0;
	float xx;
	final float dx = 32;
	int st = 0;
	/**
	 * Baselines for the heading, the item row, the verdict, quantity, quality and total; the first
	 * is 69.
	 */
	final int[] ylines = new int[] { 138 / 2, 138, 208, 277, 347, 416 };
	long timer = 0;

	int qualityPoints;
	int quantityPoints;

	public Opptelling(Dicks f)
	{
		super(new V2D());

		this.dicks = f;

		// Example: 5 items give soff 2, so xx starts at 432 - 64 = 368 and the items land at 368
		// through 496.
		float soff = (dicks.sizeP() - 1) / 2f;
		xx = 432 - soff * dx;
		alarm[0] = 90;

		// Each item is worth 10 quantity points. Quality adds round((accuracy - 0.8)·100) per
		// item, for example 13 for 0.93, and it is negative below 0.8.
		quantityPoints = dicks.sizeP() * 10;
		qualityPoints = 0 ;
		for(int i = 0 ; i < dicks.sizeP() ; ++i)
		{
			final Dicks.CompressedDick did = dicks.getP(i);
			qualityPoints += Math.round((did.accuracy - 0.8) * 100);
		}
	}

	@Override
	public void step()
	{
		super.step();

		timer++;
	}

	@Override
	public void next()
	{
		// Every non-permanent entity, including this screen and the tally Kuks, is removed before
		// Leave starts.
		for(EntityBase x : list.toArray())
			if(!x.isPermanent())
				x.destroy();

		dicks.next(new Leave(list, dicks));
	}

	private static final int MIN_DICKS = 3;
	private static final String THING_NAME = "DICK";

	@Override
	protected void alarmTriggered(int alarmIndex)
	{
		if(alarmIndex == 0)
		{
			if(index < dicks.sizeP())
			{
				// The last argument rises across the row; 4 items give 0.625, 0.875, 1.125 and
				// 1.375.
				Audio.play("splash", null, 0.67, null, 0.5 + (index + 0.5) / dicks.sizeP());

				final Kuk k = new Kuk(new V2D(xx, ylines[1]), -1, 4, dicks.getP(index));
				k.angle = Math.PI / 4;
				xx += dx;
				alarm[0] = 7;

				++index;
			}
			else
			{
				// st 1 reveals the verdict line.
				++st;

				Audio.play("CLANK", null, 0.5, null, 2.0);

				if(dicks.sizeP() >= MIN_DICKS)
					Audio.play("OK", null, 0.99 , null, 0.5);
				else
					Audio.play("NO", null, 0.99, null, 0.5);

				alarm[1] = 90;
			}
		}
		else if(alarmIndex == 1)
		{
			// On success st climbs to 2, 3 and 4 twenty frames apart and waits 90 frames at 4. On
			// failure the next firing leaves for the map.
			if(st < 4 && dicks.sizeP() >= MIN_DICKS)
			{
				++st;

				Audio.play("dick", null, 1.0, null, 1.0);

				if(st == 4)
					alarm[1] = 90;
				else
					alarm[1] = 20;
			}
			else
			{
				if(dicks.sizeP() < MIN_DICKS)
					throw new ReturnToMapException();
				else
					this.next();
			}
		}
	}

	@Override
	public void render()
	{
		// The hue moves with timer, so the text cycles through colours.
		dicks.bigFont.setColor(ColorF.hsba(timer / 90f, 1, 1, 0.9f));
		dicks.bigFont.begin(BogusCore.egl);

		final String text;

		if(dicks.sizeP() == 0)
			text = "NO DICKS";
		else if(dicks.sizeP() == 1)
			text = "1 DICK";
		else
			text = dicks.sizeP() + " " + THING_NAME + "S";

		dicks.bigFont.draw(text, 432, ylines[0], Compass.CENTER);

		if(st > 0)
		{
			final String text2;
			if(dicks.sizeP() < MIN_DICKS)
				text2 = "YOU SUCK";
			else
				text2 = "GOOD JOB";
			dicks.bigFont.draw(text2, 432, ylines[2], Compass.CENTER);
		}

		if(st > 1)
		{
			dicks.bigFont.draw("Quantity", 432, ylines[3], Compass.EAST);
			dicks.bigFont.draw(String.valueOf(quantityPoints), 432 + 32, ylines[3], Compass.WEST);
		}

		if(st > 2)
		{
			dicks.bigFont.draw("Quality", 432, ylines[4], Compass.EAST);
			dicks.bigFont.draw(String.valueOf(qualityPoints), 432 + 32, ylines[4], Compass.WEST);
		}

		if(st > 3)
		{
			dicks.bigFont.draw("Total", 432, ylines[5], Compass.EAST);
			dicks.bigFont.draw(String.valueOf(quantityPoints + qualityPoints), 432 + 32, ylines[5], Compass.WEST);
		}

		dicks.bigFont.end();
	}

	@Override
	public boolean canPause() { return true; }
}
