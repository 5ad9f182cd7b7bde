/*
 * Sets up a garden cell with four plants and draws three scrolling fence strips behind them. Each
 * Plant accepts droplets until its growth counter reaches FRUIT_AT. At that point it holds its
 * fruit item, which can then be taken. Taking the fruit resets the counter. Plant is an inner
 * class, so every plant shares the enclosing cell's sprites, fence texture and FRUIT_AT. A droplet
 * also sets a shake intensity that step() fades and render() turns into horizontal jitter.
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
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Plants extends Cell {

	public Plants(InstanceList list, Double mask) {
		super(list, mask);

		// Each plant registers itself in the cell's list through its constructor, so the result
		// need not be kept.
		new Plant(this.list, new V2D(50, 250), Item.FLOWER, Island.BLUE);
		new Plant(this.list, new V2D(280, 250), Item.CABBAGE, Island.BLUE2);
		new Plant(this.list, new V2D(165, 300), Item.AVOCADO, ColorF.BOGUSBLUE);
		new Plant(this.list, new V2D(395, 300), Item.ONION, ColorF.CYAN);
	}

	private final Sprite stem = new Sprite("stem", Compass.SOUTH);
	private final Sprite shadow = new Sprite("shadow", Compass.CENTER);
	private final Sprite pipe = new Sprite("pipe", Compass.NORTH);
	private final Sprite dirt = new Sprite("dirt", Compass.CENTER);
	private final Tex fence = TextureLib.tex("weirdfence");
	/**
	 * Growth count at which a plant ripens: willReceiveItem, getItem, removeItem and addItemImpl
	 * all compare against it.
	 */
	private final int FRUIT_AT = 5;

	@Override
	public void renderPreImpl() {
		final MatrixStack mv = BogusCore.egl.modelviewMatrix();

		BogusCore.egl.enableTexture2D(fence, 0);
		// Three strips are stacked 80 apart, at y = 100, 20 and -60; odd and even strips get
		// opposite tilt and opposite scroll direction.
		for (int i = 0; i < 3; i++) {
			mv.push();
			mv.translated(-50, 100 - i * 80, 0);
			mv.scalef(600, 96, 1);
			mv.rotatef(-0.02f * (i % 2 == 0 ? 1 : -1), 0, 0, 1);

			final MatrixStack t = BogusCore.egl.textureMatrix();
			t.push();
			// Shifting the texture matrix by animation/150 scrolls the fence pattern over time,
			// and the x scale of 2 repeats it twice across the strip.
			t.translatef(Island.me.animation / 150f * (i % 2 == 0 ? 1 : -1), 0, 0);
			t.scalef(2, 1, 1);
			BogusCore.egl.nwSquare.render();
			t.pop();
			mv.pop();
		}
	}

	/**
	 * The fruit is drawn 128 units above the plant's base point.
	 */
	private static final V2D OFFSET = new V2D(0, -128);

	public class Plant extends MinEntity implements Clickable, Holder {

		private final Double mask;
		private final ColorF color;
		private final Item toFruit;
		private final float toFruitScale;

		public Plant(InstanceList list, V2D pos, Item toFruit, ColorF color) {
			super(list, pos);

			this.toFruit = toFruit;
			// Scale that fits the fruit item to 80 units; render uses 0.4 of it for the small
			// preview and all of it for the ripe fruit.
			this.toFruitScale = toFruit.getScale(80);
			// The hit box is 96 wide and centred on x, and reaches from 176 above pos.y to 24
			// below it.
			this.mask = new Double(pos.x() - 48, pos.y() - 176, 96, 200);
			this.color = color;
		}

		@Override
		public Double getMask() {
			return this.mask;
		}

		private Item held = null;
		/**
		 * Starts at Calc.random(5) truncated to int, so plants need differing numbers of droplets
		 * to ripen.
		 */
		private int growth = (int) Calc.random(5);

		@Override
		public void addItemImpl(Item i) {
			// The shake is restarted at full strength on every delivery.
			intensity = 1;
			growth++;
			// For example, a delivery that takes growth from 4 to 5 ripens the plant and plays the
			// sound, while 3 to 4 only shakes it.
			if (growth >= FRUIT_AT) {
				held = toFruit;
				Sound.playPitched("grown");
			}
		}

		@Override
		public void removeItem() {
			// Removing has an effect only when the plant is ripe, and it then restarts the cycle
			// from zero.
			if (growth >= FRUIT_AT) {
				held = null;
				growth = 0;
			}
		}

		@Override
		public Item getItem() {
			// Hides the fruit until the plant is ripe.
			return growth >= FRUIT_AT ? held : null;
		}

		@Override
		public boolean willReceiveItem(Holder source, Item i) {
			// Droplets are refused once the plant is ripe, so growth cannot pass FRUIT_AT through
			// this path.
			if (i == Item.DROPLET && growth < FRUIT_AT) return true;
			return false;
		}

		@Override
		public void mousedEvent() {
		}

		@Override
		public void clickedEvent(Mouse m) {
		}

		private float intensity = 0;

		@Override
		public void step() {
			// Eases the shake back toward zero after each delivery.
			intensity = Calc.approachDiv(intensity, 0, 5);
		}

		@Override
		public void render() {
			final MatrixStack mv = BogusCore.egl.modelviewMatrix();

			mv.push();
			// The jitter is a random x offset scaled by intensity times 5, so it fades as
			// intensity falls.
			mv.translated(super.pos.x() + Calc.rangedRandom(intensity * 5), super.pos.y(), 0);
			BogusCore.egl.setColor(this.color);
			Shape.drawLine(0, 78, -200, 278, 57);

			BogusCore.egl.setColor(ColorF.WHITE);

			pipe.render(0, 0, 0, .3f, .4f, 0);
			this.toFruit.render(0, 64, this.toFruitScale * .4f);
			mv.push();
			mv.scalef(.3f, .2f, 1);
			shadow.render(0, 0, 0, 1, 1, (float) (Island.me.animation / 30f + super.pos.x()));
			mv.pop();

			BogusCore.egl.setColor(ColorF.WHITE);
			// growth is passed as the stem sprite's first argument, so the stem changes as the
			// plant grows.
			stem.render(growth, 0, 0, .5f, 1, 0);

			if (this.held != null) {
				this.held.render(OFFSET.x(), OFFSET.y(), this.toFruitScale);
			}

			dirt.render(0, 0, 0, .45f, .45f, 0);

			mv.pop();
		}
	}
}
