/*
 * Drives a two-handed figure. Arrow keys move the active hand 3 units per step and space swaps the
 * hands. The body position is recomputed as the hands' midpoint shifted 32 down. It takes no part
 * in power: no wires, always a false output, empty callbacks.
 */
package mini.arms.placeable;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import fenlanix.deprecated.Sprite;

import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;

import mini.arms.Arms;
import mini.arms.Powered;
import mini.payment.Payment;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;

public class Bogus extends Powered {
	
	private final Sprite body = new Sprite(
			"bogusBody", 0.525f, 0.81f),
			arm = new Sprite("bogusSleeve", 234f / 256f, 2f / 256f),
					leg = new Sprite("bogusLegnub"),
			hand = new Sprite("bogusHand", Compass.SOUTH);
	
	/**
	 * left and right are fixed; active and inactive swap between them.
	 */
	private final Hand left, right;
	private Hand active, inactive;
	
	public Bogus(InstanceList list, V2D pos, RespondsTo respondsTo, boolean previouslyPowered) {
		super(list, pos, respondsTo, previouslyPowered);
		// Paired with unregisterIndividual in destroy.
		Arms.instance().registerIndividual(this);
		// With pos (100, 200), the hands start at (84, 168) and (116, 168); handChanged then gives
		// back (100, 200).
		left = new Hand(new V2D(pos.x() - 16, pos.y() - 32), -1);
		right = new Hand(new V2D(pos.x() + 16, pos.y() - 32), 1);
		handChanged();
		active = right;
		inactive = left;
	}
	
	// whether the active hand moved during the last step
	private boolean justUpdated = false;
	
	private void handChanged() {
		this.pos.set(
				(left.p.x() + right.p.x()) / 2,
				(left.p.y() + right.p.y()) / 2 + 32);
	}

	@Override
	public void step() {
		if(active != null){
			// update returns false for a zero offset, so justUpdated records whether the active
			// hand moved this step.
			justUpdated = active.update(Payment.unitVectorFromKeyInput(
					KeyEvent.VK_RIGHT, KeyEvent.VK_UP, KeyEvent.VK_LEFT, KeyEvent.VK_DOWN)
				.multiply(3));
			
			// The swap comes after the move, so the new active hand first moves on the next step.
			if(Input.checkFrameKey(KeyEvent.VK_SPACE)) {
				Hand t = active;
				active = inactive;
				inactive = t;
			}
		}
	}
	
	@Override
	public void destroy() {
		Arms.instance().unregisterIndividual(this);
		super.destroy();
	}

	@Override
	public Rectangle2D.Double getMask() {
		return null;
	}

	@Override
	public void powered(boolean legal) {}

	@Override
	public void unpowered(boolean legal) {}

	@Override
	protected boolean renderWire() {
		return false;
	}

	@Override
	public boolean output2(Powered p) {
		return false;
	}

	@Override
	public void render2() {
		// Draw order, back to front: both sleeves, the inactive hand, legs and body, then the
		// active hand.
		left.back(); right.back();
		inactive.front();
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(pos.x(), pos.y(), 0);
		mv.scalef(0.8f, 0.8f, 1f);
		final float pi
		= (float)Math.PI;
		// Leg angles advance by π for every 30 counts of sixtystage; the body flips horizontally
		// from 30 upward.
		leg.render(0, 12, 19, 1, 1,
				Calc.fastSin(Arms.instance().sixtystage / 30f * pi));
		leg.render(0, -12, 17, 1, 1,
				Calc.fastCos(Arms.instance().sixtystage / 30f * pi));
		body.render(0, 0, 0, (Arms.instance().sixtystage < 30)? 1 : -1, 1, 0);
		mv.pop();
		active.front();
	}
	
	private class Hand {
		V2D p;
		
		final float xscale;
		
		public Hand(V2D pos, float xscale) {
			this.p = pos;
			this.xscale = xscale;
			generateMask();
		}
		
		/**
		 * After a move it rebuilds the mask and recentres the body.
		 */
		boolean update(V2D offset) {
			if(offset.isZero()) return false;
			this.p.add(offset);
			generateMask();
			Bogus.this.handChanged();
			return true;
		}
		
		Rectangle2D.Double mask;
		private static final double
			HAND_MASK_SIZE = 16;
		/**
		 * A 16 by 16 square centred on the hand.
		 */
		private void generateMask() {
			mask = new Rectangle2D.Double(p.x() - (HAND_MASK_SIZE/2),
					p.y() - (HAND_MASK_SIZE/2), HAND_MASK_SIZE, HAND_MASK_SIZE);
		}
		
		void back() {
			V2D offset = p.clone().sub(Bogus.this.pos);
			// The sleeve stretches with the hand's offset from the body: offset (-16, -32) gives
			// scales of about -0.137 and 0.252.
			arm.render(0, p.x(), p.y(), (float)offset.x() / 117,
				-(float)offset.y() / 127, 0);
		}
		
		void front() {
			// The active hand is drawn larger and is mirrored by xscale.
			float s = (Bogus.this.active == this)? 0.75f : 0.5f;
			hand.render(0, p.x(), p.y(), s * xscale, s, 0);
			// The bobbing arrow shows only while the active hand stands still.
			if(Bogus.this.active == this && !justUpdated) {
				Arms.instance(Arms.class).arrow.render(0,
						p.x(),
						p.y() - 20 + Calc.fastSin(Arms.instance().sixtystage / 30f * (float)Math.PI) * 3f
						, .4f, .4f, (float)-Math.PI / 2f);
			}
		}
	}
	

}
