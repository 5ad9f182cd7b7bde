/*
 * A character sprite that is hidden and unclickable on break hours 3 and 11, and plays its music
 * only when not on break. The first click shows a rent reminder and adds the Peanut key; after
 * that, clicks and the tooltip show alternate lines. Linked decals are offset by zero while on
 * break and by (0, -1000) otherwise.
 */
package mini.loan.entity;

import audio.Audio;

import fenlanix.deprecated.Sprite;

import java.awt.geom.Rectangle2D;

import mini.loan.LoanGame;
import mini.loan.SpriteMessageable;
import mini.loan.nonplaceable.ClickableEntity;
import mini.loan.nonplaceable.dialog.MessageDialog;
import mini.pacman.Decal;

import owg.util.Calc;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.linking.LinkSet;
import owg.util.editor2d.linking.Output;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Peanut extends ClickableEntity implements Rotateable2D, Scaleable2D, Startable2D, AbstractDecalOffset {

	@Output
	private final LinkSet<AbstractDecalOffset, Decal> decals = AbstractDecalOffset.getLinkSet(this);

	public Peanut(V2D pos) {
		// The mask is 100 by 150, spanning from 50 left and 80 above pos.
		super(pos, new Rectangle2D.Double(pos.x() - 50, pos.y() - 80, 100, 150), false, null);
		setDepth(10);
		setVisible(!onBreak);
	}

	/**
	 * Field initializers run before the constructor body after super, so setVisible already sees
	 * this value.
	 */
	private final boolean onBreak = LoanGame.instance(LoanGame.class).hoursPassed == 11 ||
			LoanGame.instance(LoanGame.class).hoursPassed == 3;


	/**
	 * Picked once at construction, so the tooltip does not change until a new instance is made.
	 */
	private final String tip = LoanGame.instance().hasKey(Peanut.class) ?
			"Ms. Peanut is always " + Calc.choose(
					"so busy!",
					"busy!",
					"working!",
					"hard at work!",
					"such a hard worker!") :
			"It's Ms. Peanut.\nShe's always doing paperwork.";

	public String getTooltip() {
		return tip;
	}

	@Override
	public boolean isClickable() {
		return !onBreak;
	}

	public void moused() {
	}

	public void clicked() {
		if (LoanGame.instance().hasKey(Peanut.class)) {
			new MessageDialog(
					Calc.choose(
							"What do you want? ",
					"Please leave me alone. ") +
							"If you want to look at your reports, they're in the file tray.",
					new SpriteMessageable(sprite), () -> {});
		} else {
			new MessageDialog(
					"Please make sure you get rent together soon, Bogus. I don't want to wait around for my paycheck because you can't come up with " + LoanGame.instance(LoanGame.class).currency.format(3000.0),
					new SpriteMessageable(sprite), () ->
					LoanGame.instance().addKey(Peanut.class));
		}
	}

	protected final Sprite sprite = new Sprite("peanut");

	public void renderImpl(Moused m) {
		// Subtracting the moused ordinal raises the sprite while hovered.
		sprite.render(0, pos.x(), pos.y() - m.ordinal(), scale, scale, angle, ColorF.WHITE);
	}


	private float scale = 1, angle = 0;

	public void setScale(float newXScale, float newYScale, boolean tentative) {
		scale = (newXScale + newYScale) / 2;
	}

	public float getXScale() {
		return scale;
	}

	public float getYScale() {
		return scale;
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float newAngle, boolean tentative) {
		angle = newAngle;
	}

	@Override
	public void start() {
		if (!onBreak) {
			Audio.playMusic(0, 30, 0.9, "hard working peanut.ogg");
		}
	}

	@Override
	public V2D getOffsetFor(Decal decal) {
		if (onBreak) return new V2D();
		else return new V2D(0, -1000);
	}
}
