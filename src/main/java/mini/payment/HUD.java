/*
 * Top overlay drawing an icon and health bar for the player and the drummer, each read through
 * Healthy. It starts hidden and is made visible by the drummer's intro alarm.
 */
package mini.payment;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sprite;

import mini.owg.MinEntity;

import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class HUD extends MinEntity {

	public HUD() {
		super(HMinigame.me.list, null);
		setDepth(-1000);
		setVisible(false);
	}

	/**
	 * Each constant pairs an icon and bar sprite with a fixed screen placement and a getSource()
	 * override naming whose health it shows.
	 */
	private enum Display {
		BOGUS(new Sprite("bogusIcon", Compass.SOUTHWEST), new V2D(10, 80), 0.5f,
				new Sprite("bogusHealth", Compass.SOUTHWEST), new V2D(100, -30)) {
			@Override
			public Healthy getSource() {
				return Payment.me.bogus;
			};
		},
		DRUMMER(new Sprite("drummerIcon", 1, 0.9f), new V2D(868, 80), 0.14f,
				new Sprite("drummerHealth", Compass.SOUTHWEST), new V2D(-255, -30)) {
			@Override
			public Healthy getSource() {
				return Payment.me.drummer;
			};
		};

		private final Sprite icon, health;
		private final float iconScale;
		private final V2D iconPos, healthPos;
		private static final Display[] values = values();

		private Display(final Sprite icon, final V2D iconPos, final float iconScale, final Sprite health,
				final V2D healthOffset) {
			this.icon = icon;
			this.iconPos = iconPos;
			this.iconScale = iconScale;
			this.health = health;
			// Bar position is icon position plus offset, e.g. (10, 80) + (100, -30) = (110, 50)
			// for BOGUS.
			healthPos = healthOffset.add(iconPos);
		}

		public Healthy getSource() {
			return null;
		};

		public void render(Sprite healthBack) {
			icon.render(0, iconPos.x(), iconPos.y(), iconScale, iconScale, 0);
			MatrixStack mv = BogusCore.egl.modelviewMatrix();
			mv.push();
			mv.translated(healthPos.x(), healthPos.y(), 0);
			mv.scalef(1, 0.8f, 0);
			healthBack.render(0, 0, 0, 1, 1, 0);
			// Bar width is 160 times getHealthPercent(), drawn over the full backing sprite.
			health.render(0, 0, 0, 160 * getSource().getHealthPercent(), 1, 0);
			mv.pop();
		}
	}

	private final Sprite healthBack = new Sprite("health", 0.025f, 0.875f);
	private final ColorF transparent = new ColorF(ColorF.WHITE, 0.5f);

	@Override
	public void render() {
		// Drawn half-transparent when either character is above y 128, so the HUD does not hide
		// them; the colour is reset to white afterwards.
		BogusCore.egl.setColor(
				(((Bogus) Payment.me.bogus).pos.y() < 128
						|| ((Drummer) Payment.me.drummer).pos.y() < 128) ? transparent : ColorF.WHITE);
		for (final Display d : Display.values)
			d.render(healthBack);
		BogusCore.egl.setColor(ColorF.WHITE);
	}
}
