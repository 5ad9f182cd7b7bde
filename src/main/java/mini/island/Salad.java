/*
 * Sets up a salad cell with one bowl, which waits for an avocado, a cabbage and an onion. Each
 * accepted item is removed from the need list, and the salad sprite switches between its empty,
 * partial and complete frames. When the list empties, the bowl spawns a heart item. step() then
 * eases the progress value in toward 1. That value squeezes the animated ellipse stack shut and
 * grows a checkerboard of avocados.
 */
package mini.island;

import bogus.core.BogusCore;

import graphics.Shape;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.geom.Rectangle2D.Double;
import java.util.ArrayList;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Salad extends Cell {

	public Salad(InstanceList list, Double mask) {
		super(list, mask);

		new Bowl(this.list, new V2D(220, 250));
	}

	public class Bowl extends MinEntity implements Clickable, Holder {

		private final Sprite monster = new Sprite("monster");
		private final Sprite salad = new Sprite("salad");
		private final Sprite table = new Sprite("table");
		/**
		 * The items still required; willReceiveItem accepts only these, and render draws one
		 * indicator per entry.
		 */
		private ArrayList<Item> need = new ArrayList<>();
		private final int initialSize;
		private final Sprite avocado = new Sprite("avocado");
		/**
		 * Completion animation progress, rising from 0 toward 1 only after every need is met.
		 */
		private float in = 0;
		private final Double mask;

		public Bowl(InstanceList list, V2D pos) {
			super(list, pos);

			this.mask = new Double(pos.x() - 128, pos.y() - 76, 256, 152);

			need.add(Item.AVOCADO);
			need.add(Item.CABBAGE);
			need.add(Item.ONION);

			// Kept so render can tell "nothing delivered" from "some delivered".
			initialSize = need.size();
		}

		@Override
		public void step() {

			if (need.size() == 0) in = Calc.approachDiv(in, 1, 20);
		}

		@Override
		public void render() {

			BogusCore.egl.setColor(Island.BLUE2);

			final MatrixStack mv = BogusCore.egl.modelviewMatrix();
			mv.push();
			mv.translated(400, -20, 0);
			// The width factor 32*(1-in) shrinks the ellipse stack to zero width as the completion
			// animation runs.
			mv.scalef(32f * (1 - in), 64, 1);
			for (int i = 0; i < 8; i++) {
				Shape.drawEllipse(0, 0, Calc.fastSin((i * 30 + Island.me.animation) / 50f), 1, 8);
				mv.translated(0, 2, 0);
			}
			mv.pop();

			BogusCore.egl.setColor(ColorF.WHITE);
			// Draws only the even cells of a 6-by-6 grid, which gives 18 avocados, and their size
			// grows with in.
			if (in > 0)
				for (int i = 0; i < 6; i++) {
					final float addY = Calc.fastSin((i * 25 + Island.me.animation) / 25f) * 6;

					for (int j = 0; j < 6; j++) {
						if ((i + j) % 2 == 0)
							this.avocado.render(0, i * 96, j * 96 + addY, .3f * in, .3f * in,
									(i + j + Island.me.animation) / 20f);

					}
				}

			BogusCore.egl.setColor(ColorF.BOGUSBLUE);
			float scale = (float) Island.me.bounce.y(2) / 3;
			Shape.drawEllipse(((float) pos.x() - 83), ((float) pos.y() + 150), 80 + scale, 30 + scale, 8);

			BogusCore.egl.setColor(ColorF.WHITE);
			monster.render(0, pos.x() - 90, pos.y() - 40 + Island.me.bounce.y(2) * 1.2, .75f, .75f, 0);
			table.render(0, pos.x(), pos.y() + 200, 1, 1.5f, 0);

			final int size = this.need.size();

			// The frame is 0 when nothing has been delivered, 1 when some has been delivered, and
			// 2 when everything has been delivered; with three needs and two left, the frame is 1.
			this.salad.render(size == initialSize ? 0 : (size < initialSize && size > 0) ? 1 : 2,
					pos.x(), pos.y() + 20, 0.75f, 0.75f, 0);

			for (int i = 0; i < size; i++) {
				Island.me.need(pos.x() + 64, pos.y(), .5f, need.get(i), 1 - i, 100f);
			}
		}

		@Override
		public Double getMask() {
			return this.mask;
		}

		@Override
		public void addItemImpl(Item i) {
			// remove(Object) drops only the first matching entry.
			need.remove(i);

			if (need.size() == 0) {
				Sound.playPitched("grown");
				// The heart is placed at a fixed spot in the cell and given depth -20.
				final PlacedItem p = new PlacedItem(list, new V2D(320, 140), Item.HEART, 128);
				p.setDepth(-20);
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
			return this.need.contains(i);
		}

		@Override
		public void mousedEvent() {
		}

		@Override
		public void clickedEvent(Mouse m) {
		}
	}
}
