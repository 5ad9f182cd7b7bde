/*
 * Sets up a trash cell whose can accepts most items once its lid is clicked off. Each item makes
 * the can hop. It also schedules a fly, a PlacedItem, to appear 450 steps later. The cell loops a
 * "flies" sound while it is the one being viewed and holds any PlacedItem. isPlaying tracks
 * whether that loop is running. enterEvent and step start or stop the loop, and leaveEvent stops
 * it.
 */
package mini.island;

import audio.Audio;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.geom.Rectangle2D.Double;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Trash extends Cell {

	public Trash(InstanceList list, Double mask) {
		super(list, mask);

		new Can(this.list, new V2D(200, 420));
	}

	@Override
	public void step() {
		super.step();

		// The audio state is only synced while this cell is on screen.
		if (Island.me.grid.viewing == this) {
			final boolean containsFlies = this.containsFlies();

			if (isPlaying && !containsFlies) {
				Audio.stop("flies");
				isPlaying = false;

			} else if (!isPlaying && containsFlies) {
				// The loop's last argument is 1 plus Calc.rangedRandom(.02), so it differs
				// slightly each time the loop starts.
				Audio.loop("flies", null, 1, null, 1 + Calc.rangedRandom(.02));
				isPlaying = true;
			}
		}
	}

	public boolean containsFlies() {

		// Any PlacedItem in this cell's list counts, not only flies.
		for (EntityBase e : list.toArray()) if (e instanceof PlacedItem) return true;
		return false;
	}

	public class Can extends MinEntity implements Clickable, Holder {

		private final Double mask;

		public Can(InstanceList list, V2D pos) {
			super(list, pos);

			// The hit box is 180 wide, centred on x, and rises 256 above the can's base.
			this.mask = new Double(pos.x() - 90, pos.y() - 256, 180, 256);

		}

		private float addY = 0;
		private float vsp = 0;

		@Override
		public void step() {

			// The hop runs with gravity 2.1: from vsp -8, the offset goes -8, -13.9, -17.7, and so
			// on.
			if (vsp != 0) {
				addY += vsp;
				vsp += 2.1;
			}

			// The hop ends once the can is falling and back at or below its base, which snaps the
			// offset and velocity to zero.
			if (vsp > 0 && addY >= 0) {
				vsp = 0;
				addY = 0;
			}
			super.step();
		}

		@Override
		public Double getMask() {
			return mask;
		}

		private final Sprite can = new Sprite("can", Compass.SOUTH);
		private final Sprite grad = new Sprite("gradient", Compass.NORTHWEST);
		private final Sprite trashboy = new Sprite("trashboy");
		private static final float SCALE = 0.69945353F;

		@Override
		public void render() {

			BogusCore.egl.setColor(ColorF.WHITE);
			grad.render(0, 200, 100, 8, 8, .785f);

			final MatrixStack mv = BogusCore.egl.modelviewMatrix();
			mv.push();
			mv.translated(100, 100 + Calc.fastSin(Island.me.animation / 10f) * 4, 0);
			final float scale = 2 + Calc.fastSin(Island.me.animation / 9f) * .01f;
			mv.scalef(scale, scale, 1);
			mv.rotatef(.785f, 0, 0, 1);
			for (int i = 0; i < 12; i++)
				for (int j = 0; j < 12; j++)
					if ((i + j) % 2 == 0) grad.render(0, i * 32, j * 32);
			mv.pop();

			trashboy.render(0, 300, 40 + Calc.fastSin(Island.me.animation / 11f) * 6);

			mv.push();
			mv.translated(super.pos.x(), super.pos.y() + addY, 0);
			mv.scalef(SCALE, SCALE, 1);
			can.render(0, 0, 0);
			// Frame 1 is drawn while any alarm is pending, that is, while a fly is still to come.
			if (alarms.size() > 0) can.render(1, 0, 0);
			can.render(2, 0, 0);

			if (deLid)
				can.render(4, 140, 0);
			else
				can.render(3, 0, 0);

			mv.pop();
		}

		private boolean deLid = false;

		@Override
		public void addItemImpl(Item i) {
			vsp = -8;
			addY = 0;
			Sound.playPitched("trash");

			// The fly appears 450 steps after the delivery, at a random spot whose x starts at 20
			// and whose y starts at 20, and with depth -10.
			alarm(450, () -> {
				PlacedItem p = new PlacedItem(list, new V2D(20 + Calc.random(400), 20 + Calc.random(150)), Item.FLY, 64);
				p.setDepth(-10);
			});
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

			// The can accepts items only after its lid is off, and never accepts a heart or
			// glasses.
			if (deLid && (i != Item.HEART) && (i != Item.GLASSES)) return true;
			return false;
		}

		@Override
		public void mousedEvent() {
		}

		@Override
		public void clickedEvent(Mouse m) {
			// The first click removes the lid for good; later clicks do nothing.
			if (!deLid) {
				Sound.playPitched("delid");
				deLid = true;
			}
		}
	}

	private boolean isPlaying = false;

	@Override
	public void enterEvent() {
		// Entering the cell recomputes the loop state from scratch, since step only tracks it
		// while the cell is viewed.
		isPlaying = false;
		if (containsFlies()) {
			isPlaying = true;
			Audio.loop("flies", null, 1, null, 1 + Calc.rangedRandom(.02));
		}
	}

	@Override
	public void leaveEvent() {
		Audio.stop("flies");
		isPlaying = false;
	}

}
