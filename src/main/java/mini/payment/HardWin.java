/*
 * Win sequence for hard mode. The constructor starts the win music and fills the area below the
 * 486-high view with two staggered grids of coin sprites and a drummer close-up. Each of these
 * rises 64 units every INTERVAL ticks while a drummer sound repeats on the same interval. The
 * hardWin award is granted, and after 117 ticks an alarm throws WinMinigameException.
 */
package mini.payment;

import audio.Audio;

import bogus.core.flow.WinMinigameException;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.euclidian.V2D;

public class HardWin extends MinEntity{

	private final Sprite drummer = new Sprite("drummerCloseup", 0.4078341f, 0.8671875f);

	public HardWin(){
		super(HMinigame.me.list, null);

		Audio.playMusic(-1, 0, 1.0, "payment hard win.ogg");

		// 18 by 16 cells with two coins each gives 576 coins, starting near y 470 and 460 and
		// jittered by Calc.rangedRandom(15).
		for(int i = 0; i < 18; i++){
			for(int j = 0; j < 16; j++){
				new SpriteEntity(Payment.me.money, new V2D(50 * i + Calc.rangedRandom(15), 470 + 40 * j + Calc.rangedRandom(15)), 1, 20, 1.5f + (float) Calc.random(0.25));
				new SpriteEntity(Payment.me.money, new V2D(-10 + 48 * i + Calc.rangedRandom(15), 460 + 38 * j + Calc.rangedRandom(15)), 1, -20, 1.6f + (float) Calc.random(0.25));
			}
		}

		new SpriteEntity(drummer, new V2D(432, 420), 2, 0, 0.6f);
		repeatAlarm(() -> INTERVAL, () -> Sound.playPitched("drummer pay"));

		alarm(117, () -> {
			throw new WinMinigameException();
		});

		PaymentHardSpawner.hardWin.award();
	}

	private static final int INTERVAL = 30;

	class SpriteEntity extends MinEntity{

		private final Sprite sprite;
		private final float scale;
		private final int iterate;

		public SpriteEntity(Sprite sprite, V2D pos, int iterate, int depth, float scale) {
			super(HMinigame.me.list, pos);
			this.sprite = sprite;
			setDepth(depth);
			this.iterate = iterate;
			this.scale = scale;

			repeatAlarm(() -> INTERVAL, () -> pos.add(0, -64));
		}

		@Override
		public void render(){
			// iterate is how many subimages, counting up from 0, are drawn over each other at one
			// spot: coins use 1 and the drummer uses 2.
			for(int i = 0; i < iterate; i++)
				sprite.render(i, pos.x(), pos.y(), scale, scale, 0);
		}
	}
}
