/*
 * Moves the player-controlled mourner. Arrow keys set a movement goal, speed eases toward it and
 * position follows, with a hop and a step sound each time it lands while moving. While moving it
 * clears the HUD target and checks the headstones of its current row for contact. The camera
 * follows vertically. Leaving the room's bounds destroys the mourner and throws
 * ReturnToMapException. The mask is rebuilt in endStep, after movement.
 */
package loc.graveyard;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;
import bogus.core.flow.ReturnToMapException;
import bogus.userInput.Input;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sound;

import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

import loc.Bogusona;
import loc.Masked;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Mourner extends EntityBase implements Masked {

	private Bogusona bogusona = new Bogusona();
	private final Clip step = Audio.getClip("step");
	private V2D pos;
	private V2D spd;
	private float xscale = 1;
	private float bounceY = 0;
	private float bounceVsp = 0;
	private float bounceAng = .01f;
	private Rectangle2D.Double mask;

	public Mourner(double x, double y) {
		super(HMinigame.me.getList());
		pos = new V2D(x, y);
		spd = new V2D(0,0);
		generateMask();
	}

	@Override
	public void beginStep() { }

	@Override
	public void step() {
		V2D goal = new V2D(0, 0);
		// Left wins when both left and right are held; xscale mirrors the sprite.
		if (Input.checkKey(KeyEvent.VK_LEFT)) {
			goal.x(-1);
			xscale = -1;
		} else if (Input.checkKey(KeyEvent.VK_RIGHT)) {
			goal.x(1);
			xscale = 1;
		}
		if (Input.checkKey(KeyEvent.VK_UP))
			goal.y(-1);
		else if (Input.checkKey(KeyEvent.VK_DOWN))
			goal.y(1);
		if (!goal.isZero()) {
			GraveyardLoc.me.hud.setTarget(null);
			// A hop begins only when grounded and not rising, so the step sound plays once per
			// hop.
			if (bounceY >= 0 && bounceVsp >= 0) {
				Sound.playPitched(step);
				bounceVsp = -3;
				bounceAng *= -1;
			}
			// Diagonal input is normalised, so the target speed is 8 in every direction.
			goal.normalize().multiply(8);
			// Only the headstones of the row the mourner is in are checked.
			int yInRowSpace = (int)((pos.asV2F().y() - Headstone.START_Y + Headstone.HALF) / Headstone.SPACING_V);
			LinkedList<Headstone> ll = GraveyardLoc.me.rows.get(yInRowSpace);
			if (ll != null)
				for (Headstone h : ll)
					if (h.collidesWith(this)) {
						h.collideWithMourner();
						// Only the first colliding headstone in the row is handled each step.
						break;
					}
		}
		bounceY += bounceVsp;
		if (bounceY < 0)
			bounceVsp += .8;
		if (bounceVsp >= 0 && bounceY >= 0) {
			bounceVsp = 0;
			bounceY = 0;
		}
		spd.accelerateTowards(goal, 4);
		pos.add(spd);
		// The camera aims to keep the mourner at y 243, half the 486-high view. Its target is
		// clamped to the range 0 to roomHeight - 486 and approached with a divisor of 4.
		GraveyardLoc.me.camera.pos.y(Calc.approachDiv(GraveyardLoc.me.camera.pos.y(), Math.min(GraveyardLoc.me.roomHeight - 486, Math.max(0, pos.y() - 243)), 4));
		setDepth(-(int)pos.y() - (int)Headstone.HALF - 16);
	    // These margins extend 50 units beyond each side of the 864-wide room and 70 units above
	    // and below it.
	    if (pos.x() > 864 + 50 || pos.x() < -50 || pos.y() < -70 || pos.y() > GraveyardLoc.me.roomHeight + 70) {
	    	destroy();
	    	throw new ReturnToMapException();
	    }
	}

	@Override
	public void endStep() {
		generateMask();
	}
	
	@Override
	public void destroy() {
		bogusona.destroy();
		// Setting bogusona to null makes render skip drawing after destroy.
		bogusona = null;
		super.destroy();
	}

	@Override
	public void render() {
		if (bogusona != null) {
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().translated(pos.x(), pos.y() + bounceY, 0);
			BogusCore.egl.modelviewMatrix().rotatef(bounceAng * bounceVsp, 0f, 0f, 1f);
			BogusCore.egl.modelviewMatrix().scalef(0.24064f * xscale, 0.24064f, 1);
			bogusona.renderBogusona();
			// The mourner carries a bouquet until every grave has flowers.
			if (!GraveyardLoc.me.background.isForgiven())
				GraveyardLoc.me.bouqet.render(0, -100, 12, 0.75f, 0.75f, 1.8f, ColorF.WHITE);
			BogusCore.egl.modelviewMatrix().pop();
		}
	}
	
	private void generateMask() {
		// The box is 32 wide and 64 tall, centred on pos.
		mask = new Rectangle2D.Double(pos.x() - 16, pos.y() - 32, 32, 64);
	}

	@Override
	public Rectangle2D.Double getMask() {
		return mask;
	}

}
