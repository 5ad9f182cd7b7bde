/*
 * Player character placed by the map editor. Each step it reads the left and right arrows, eases
 * its horizontal speed toward 8 and hops with a step sound while walking. It stays within a
 * horizontal range and wins the minigame by walking past x -32. Its spawn may come from Jail's
 * one-shot override, and it registers as Jail.me.bogus for other entities to track.
 */
package loc.jail;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;
import bogus.core.flow.WinMinigameException;
import bogus.userInput.Input;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sound;

import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;

import loc.Bogusona;
import loc.Masked;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.V2D;

public class JailedBogus extends EntityBase implements Masked, Placeable2D, Startable2D {

	private transient Bogusona bogus = new Bogusona();
	private final Clip step = Audio.getClip("step");

	private V2D pos, spd;
	private float xscale = 1;
	private String name;
	private float bounceY = 0, bounceVsp = 0, bounceAng = .01f;
	private Rectangle2D.Double mask;

	/**
	 * Packs the allowed x range as (min, max).
	 */
	private final V2D containerX;
	private final boolean adjustCamera;
	private final String music;

	private final V2D stored;

	public JailedBogus(V2D position, double containerMin, double containerMax, boolean adjustCamera, String music) {
		super(HMinigame.me.getList());
		this.setDepth(-1);
		pos = Jail.me.getBogusOrDefault(position);
		// Kept so that the first editor setLocation can restore the possibly overridden spawn.
		stored = pos.clone();

		spd = new V2D(0, 0);
		containerX = new V2D(containerMin, containerMax);
		this.adjustCamera = adjustCamera;
		generateMask();
		this.music = music;

		Jail.me.bogus = this;
	}

	@Override
	public void beginStep() {
	}

	@Override
	public void step() {

		V2D goal = new V2D(0, 0);

		if (Input.checkKey(KeyEvent.VK_LEFT)) {
			goal.x(-1);
			xscale = -1;
		} else if (Input.checkKey(KeyEvent.VK_RIGHT)) {
			goal.x(1);
			xscale = 1;
		}

		if (!goal.isZero()) {
			// A hop starts only from rest on the ground. The -4 kick, with gravity of 1 per step,
			// peaks at -10 and lands after 9 steps.
			if (bounceY >= 0 && bounceVsp >= 0) {
				Sound.playPitched(step);
				bounceVsp = -4;
				// Flips the tilt sign so successive hops lean opposite ways.
				bounceAng *= -1;
			}

			goal.normalize().multiply(8);
		}

		bounceY += bounceVsp;

		if (bounceY < 0) bounceVsp += 1;

		if (bounceVsp >= 0 && bounceY >= 0) {
			bounceVsp = 0;
			bounceY = 0;
		}

		spd.accelerateTowards(goal, 4);

		// Speed is zeroed only when already outside the range and heading further out.
		if (pos.x() > containerX.y() && spd.x() > 0 || pos.x() < containerX.x() && spd.x() < 0) spd.x(0);

		pos.add(spd);

		if (pos.x() < -32) {
			destroy();
			throw new WinMinigameException();
		}

		// Moves the camera a quarter of the gap per step toward pos.x - 432, which is half the
		// view width, clamped between 0 and the range max.
		if (adjustCamera && !Jail.me.editor.isEditingEnabled())
			Jail.me.camera.pos.x(Calc.approachDiv(Jail.me.camera.pos.x(),
					Math.min(containerX.y(), Math.max(0, pos.x() - 432)), 4));
	}

	@Override
	public void endStep() {
		// Rebuilt after movement so getMask matches the end-of-step position.
		generateMask();
	}

	@Override
	public void destroy() {
		if (bogus != null) {
			bogus.destroy();
			bogus = null;
		}

		if (Jail.me.bogus == this) Jail.me.bogus = null;

		super.destroy();
	}

	@Override
	public void render() {
		if (bogus != null) {
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().translated(pos.x(), pos.y() + bounceY, 0);
			// Tilt scales with vertical speed, so the body is level at rest and at the hop peak.
			BogusCore.egl.modelviewMatrix().rotatef(bounceAng * bounceVsp, 0, 0, 1);
			BogusCore.egl.modelviewMatrix().scalef(.7f * xscale, .7f, 1f);
			bogus.renderBogusona();
			BogusCore.egl.modelviewMatrix().pop();
		}
	}

	private void generateMask() {
		mask = new Rectangle2D.Double(pos.x() - 60, pos.y() - 120, 120, 240);
	}

	@Override
	public Rectangle2D.Double getMask() {
		return mask;
	}

	@Override
	public void setLocation(double x, double y, boolean tentative) {
		pos.set(x, y);
		// The first call replaces the given coordinates with the stored spawn; later calls apply
		// them directly.
		if (!fuckYou) {
			pos.set(stored);
			fuckYou = true;
		}

	}

	@Override
	public double getX() {
		return pos.x();
	}

	@Override
	public double getY() {
		return pos.y();
	}

	@Override
	public String getDefaultName() {
		return "Bogus";
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		name = newName;
	}

	@Override
	public void start() {
		Audio.playMusic(0, 0, 1, music);
	}

	private boolean fuckYou = false;

}
