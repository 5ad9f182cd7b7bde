/*
 * Sets up a cell with a stranded figure on a bench, who asks for a droplet, an avocado and glasses
 * in that order. Each correct delivery advances needIndex, plays a thanks sound and raises the
 * figure's sprite frame. After the third delivery, a heart is spawned and the figure is marked as
 * won. A repeating alarm resets the falling sweat drop while the droplet is still wanted, and
 * stops itself once it no longer is.
 */
package mini.island;

import bogus.core.BogusCore;

import graphics.Shape;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.geom.Rectangle2D.Double;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Stranded extends Cell {

	public Stranded(InstanceList list, Double mask) {
		super(list, mask);

		new Miserable(this.list, new V2D(140, 100), this);
	}

	class Miserable extends MinEntity implements Clickable, Holder {

		private final Double mask;

		/**
		 * The requests, served in this order; needIndex points at the current request.
		 */
		private final Item[] need = { Item.DROPLET, Item.AVOCADO, Item.GLASSES };
		private int needIndex = 0;

		/**
		 * Scale for the bench and the figure's own drawing.
		 */
		private final static float scale = 0.8f;

		private final Sprite stranded = new Sprite("stranded", Compass.NORTH);
		private final Sprite droplet = new Sprite("droplet", Compass.NORTH);
		private final Sprite sun = new Sprite("sun");
		private final Sprite bench = new Sprite("bench", Compass.CENTER);

		private Alarm alarm;

		public Miserable(InstanceList list, V2D pos, Stranded cell) {
			super(list, pos);

			this.mask = new Double(pos.x() - 56, pos.y(), 112, 408);

			// Fires again after (int)Calc.random(120) + 60 steps.
			alarm = repeatAlarm(() -> (int) Calc.random(120) + 60, () -> {

				if (needIndex == 0) {// we're waiting for droplet
					if (Island.me.grid.viewing == cell) Sound.playPitched("sweat");
					// Restarting the sweat at 0 makes the drop fall again from the figure.
					sweatY = 0;

				} else {
					// Once the droplet has been given, the next firing removes the alarm for good.
					alarm.destroy();
				}
			});
		}

		private boolean won = false;

		@Override
		public void step() {
			// The hover state is cleared each step and is only set again by mousedEvent.
			this.moused = false;

			// The sweat drop accelerates, for example 0 to 4.4, then 9.24, then about 14.6.
			sweatY += 4;
			sweatY *= 1.1;

			super.step();
		}

		private double sweatY = 0;

		@Override
		public void render() {

			final MatrixStack mv = BogusCore.egl.modelviewMatrix();

			mv.push();
			mv.translated(400, 100, 0);

			BogusCore.egl.disableTexture(0);
			for (int i = 0; i < 10; i++) {
				BogusCore.egl.setColor(i % 2 == 1 ? Island.YELLOW : Island.BLUE2);
				Shape.drawCircle(Calc.fastSin((i + Island.me.animation) / (20 + i)) * 4,
						Calc.fastCos((i - Island.me.animation) / (20 - i)) * 4, 400 - i * 32);
			}

			BogusCore.egl.setColor(ColorF.WHITE);
			sun.render(0, 0, 0, .8f, .8f, Calc.fastSin(Island.me.animation / 12f) * .1f);
			mv.pop();

			mv.push();
			mv.translated(super.pos.x(), super.pos.y(), 0);
			mv.scalef(scale, scale, 1);

			bench.render(0, 0, 256, 2 + Calc.fastSin(Island.me.animation / 13f) * .1f, 2, 0);

			stranded.render(0, 0, 0);

			if (this.moused) mv.translated(0, -4, 0);

			// The frame is needIndex + 1, plus 1 when hovered, capped at 3; with needIndex 0 that
			// gives 1, or 2 when hovered.
			stranded.render(Math.min(needIndex + 1 + (this.moused ? 1 : 0), 3), 0, 0, 1, 1,
					Calc.fastSin(((float) Island.me.animation) / 30) / 100);
			if (this.won) stranded.render(4, 0, 0);

			if (this.moused) mv.translated(0, 4, 0);

			this.droplet.render(0, 48, 48 + this.sweatY, .7f, .7f, 0);

			mv.pop();

			// The won guard keeps need[needIndex] from being read once needIndex equals
			// need.length.
			if (!won) Island.me.need(super.pos.x(), super.pos.y() + 30, .6f, need[needIndex], -.4f,
					130 + Calc.fastSin((float) Island.me.animation / 4) * 5);
		}

		@Override
		public Double getMask() {
			return mask;
		}

		private boolean moused = false;

		@Override
		public void addItemImpl(Item i) {
			Sound.playPitched("thanks");
			needIndex++;

			// After the third item, needIndex is 3; won stops any further deliveries.
			if (needIndex >= need.length) {
				Sound.playPitched("grown");
				PlacedItem p = new PlacedItem(list, new V2D(350, 70), Item.HEART, 128);
				p.setDepth(-20);

				won = true;
			}
		}

		@Override
		public void removeItem() {
		}

		@Override
		public Item getItem() {
			return null;
		}

		@Override
		public boolean willReceiveItem(Holder source, Item i) {
			// The won check comes first, because need[needIndex] would be out of range after
			// winning.
			if (won) return false;
			if (i == need[needIndex]) return true;
			return false;
		}

		@Override
		public void mousedEvent() {
			this.moused = true;
		}

		@Override
		public void clickedEvent(Mouse m) {

			Sound.playPitched(won ? "thanks" : "stranded");
		}
	}
}
