/*
 * Reuses the base character at a front depth and keeps it visible. start shifts it by (360, -10),
 * and once the PeanutReveal key exists each step makes it hop back toward its placed position. It
 * can be clicked only after it arrives, and the click plays five queued dialogs followed by a
 * Faint.
 */
package mini.loan.entity;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.util.LinkedList;
import java.util.Queue;

import mini.loan.LoanGame;
import mini.loan.SpriteMessageable;
import mini.loan.nonplaceable.ClickableEntity;
import mini.loan.nonplaceable.dialog.Faint;
import mini.loan.nonplaceable.dialog.MessageDialog;

import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;

public class PeanutReveal extends Peanut {

	public PeanutReveal(V2D pos) {
		super(pos);
		setVisible(true);
		setDepth(-25);
	}

	public void clicked() {
		SpriteMessageable m = new SpriteMessageable(sprite);
		q(() -> new MessageDialog("I killed them.", m, () -> dqr()));
		q(() -> new MessageDialog("I poisoned the ice cream supply, Bogus!", m, () -> dqr()));
		q(() -> new MessageDialog("And while you slept...", m, () -> dqr()));
		q(() -> new MessageDialog("I fed you...", m, () -> dqr()));
		q(() -> new MessageDialog("Pistachio ice cream!!!", new SpriteMessageable(new Sprite("pistachio")), () -> dqr()));
		q(() -> new Faint());
		dqr();
	}

	private void q(Runnable r) {
		queue.add(r);
	}

	private void dqr() {
		if (!queue.isEmpty()) {
			Runnable r = queue.remove();
			r.run();
		}
	}

	@Override
	public String getTooltip() {
		return "Oh! It's Ms. Peanut!";
	}

	private boolean bounce = false;
	private double vspeed = 0;

	public void stepImpl() {
		if (isActive()) {
			// At rest at start, this branch runs with zero speed and changes nothing; away from
			// start and not bouncing, it begins a new hop.
			if (bounce || start.equals(pos)) {
				yOff.add(0, vspeed);
				if (yOff.y() >= 0) {
					if (vspeed != 0) {
						yOff.y(0);
						vspeed = 0;
						// Rests for 4 steps before the next hop.
						alarm(4, () -> bounce = false);
					}
				} else {
					// Gravity of 1.05 per step turns the initial -8 upward speed around after
					// about 8 steps.
					vspeed += 1.05;
					pos.accelerateTowards(start, 4.5);
				}
			} else {
				Sound.playPitched("bounce");
				bounce = true;
				vspeed = -8;
			}
		}
	}

	private final Queue<Runnable> queue = new LinkedList<>();

	@Override
	public void renderImpl(ClickableEntity.Moused m) {
		MatrixStack mv = BogusCore.egl.modelviewMatrix();

		// Push and pop keep the hop translation limited to this sprite.
		mv.push();

		mv.translated(0, yOff.y(), 0);

		super.renderImpl(m);

		mv.pop();
	}

	private boolean isActive() {
		return LoanGame.instance().hasKey(PeanutReveal.class);
	}

	@Override
	public boolean isClickable() {
		// Clicks are blocked mid-journey so the dialogs start only after arrival.
		return isActive() && start.equals(pos);
	}

	private V2D yOff = new V2D();
	/**
	 * Cloned at construction, before start shifts pos, so it keeps the placed position.
	 */
	private final V2D start = pos.clone(),
			off = new V2D(360, -10);

	@Override
	public void start() {
		pos.add(off);
	}
}
