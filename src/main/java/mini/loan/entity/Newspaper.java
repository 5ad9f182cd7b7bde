/*
 * Places a paper that exists only in hour 11 once the Bogus key is set; otherwise it destroys
 * itself at start. A click plays a sound and queues four dialogs, and each dialog's close callback
 * runs the next one. The last dialog adds the PeanutReveal key, which disables further clicks, and
 * fades out the music.
 */
package mini.loan.entity;

import audio.Audio;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.Queue;

import mini.loan.LoanGame;
import mini.loan.SpriteMessageable;
import mini.loan.nonplaceable.ClickableEntity;
import mini.loan.nonplaceable.dialog.MessageDialog;

import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.V2D;

public class Newspaper extends ClickableEntity implements Scaleable2D, Startable2D {

	public Newspaper(V2D pos) {
		// The mask stays null until setScale runs.
		super(pos, null, false, null);
		setDepth(-20);
	}

	private float scale = 1;

	private final Sprite sprite = new Sprite("newspaper");

	public void setScale(float newXScale, float newYScale, boolean tentative) {
		// Both axes are averaged into one uniform scale, so 1 and 3 give 2.
		scale = (newXScale + newYScale) / 2;

		// Anchored at the current position and sized by texture times scale; it is not recomputed
		// if pos moves later.
		mask = new Rectangle2D.Double(pos.x(), pos.y(), sprite.texture.width * scale, sprite.texture.height * scale);
	}

	public float getXScale() {
		return scale;
	}

	public float getYScale() {
		return scale;
	}

	public String getTooltip() {
		return "It's today's paper...?";
	}

	private Rectangle2D.Double mask;

	public Rectangle2D.Double getMask() {
		return mask;
	}

	public boolean isClickable() {
		return !LoanGame.instance().hasKey(PeanutReveal.class);
	}

	public void moused() {
	}

	public void clicked() {
		SpriteMessageable m = new SpriteMessageable(sprite);

		Sound.playPitched("offer open");

		q(() -> new MessageDialog("\"ICE CREAM SUPPLY POISONED\"", m, () -> dqr()));
		q(() -> new MessageDialog("Batches of ice cream purchased since August 28 have been confirmed to contain a poisonous, purple gloop. The true nature of the substance has yet to be identified.", m, () -> dqr()));
		q(() -> new MessageDialog("Factory workers have noted that multiple machines have been unreliable for the past week. In addition, plant managers reported a break-in two weeks ago.", m, () -> dqr()));
		q(() -> new MessageDialog("Ice Cream Makers is announcing a total recall on all of its sugary products.", m, () -> {
			LoanGame.instance().addKey(PeanutReveal.class);
			Audio.stopMusic(120);
		}));

		// Starts the chain; each dialog's callback pulls the next entry.
		dqr();
	}

	private void q(Runnable r) {
		queue.add(r);
	}

	/**
	 * Does nothing when empty, so the chain ends after the last dialog.
	 */
	private void dqr() {
		if (!queue.isEmpty()) {
			Runnable r = queue.remove();
			r.run();
		}
	}

	private final Queue<Runnable> queue = new LinkedList<>();

	@Override
	public void renderImpl(Moused m) {
		// Fixed offsets grow with scale, and subtracting the moused ordinal lifts the sprite
		// slightly while hovered.
		sprite.render(0, pos.x() + scale * 64, pos.y() - m.ordinal() + scale * 42, scale, scale, 0);
	}

	@Override
	public void start() {
		LoanGame l = LoanGame.instance(LoanGame.class);
		if (l.hasKey(Bogus.class) && l.hoursPassed == 11) {
			// The Newspaper key marks that the paper was present this hour.
			l.addKey(Newspaper.class);
		} else {
			destroy();
		}
	}
}
