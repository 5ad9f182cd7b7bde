/*
 * Slot for a pair of worms, drawn as a frame split into left and right halves. When mousable,
 * clicking a half swaps that slot's worm with the mouse holder's worm and plays a sound that shows
 * whether the pair is valid. renderWorms draws both worms and good or bad marks for offspring and
 * compatibility. While a half is hovered, it also draws a panel comparing the pair's alleles,
 * previewing the mouse's worm in the hovered slot. isComplete applies the same offspring and
 * compatibility checks used by the placement sound.
 */
package mini.worms;

import bogus.core.BogusCore;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;

import java.awt.Rectangle;

import owg.util.euclidian.Compass;
import owg.util.euclidian.V3F;
import owg.util.opengl.ColorF;

public class Couple extends Entity implements WormHolder {
	
	private static final V3F PUNNET = new V3F(686, 348, 0.8f);	
	private static final float WORM_SCALE = 0.31f, LEFT_ANGLE = -0.05f, RIGHT_ANGLE = 0.04f;
	
	/**
	 * 1.03 for mousable couples and 1 otherwise; it sizes both the hit boxes and the drawings.
	 */
	private float MULTIPLY;
	private Worm left, right;
	/**
	 * Set in step just before receiveWorm, and chooses which slot is swapped.
	 */
	private boolean giveLeft;
	public boolean leftMouse, rightMouse;
	private final Rectangle leftMask, rightMask;
	private boolean renderBoth, renderMarks, renderInfo, canBeMoused;
	
	public Couple(double x, double y) {
		this(x, y, true);
	}
	
	public Couple(double x, double y, boolean canBeMoused) {
		super(x, y);
		sprite = Worms.me.couple;
		MULTIPLY = !canBeMoused ? 1 : 1.03f;
		// When mousable, each half is 103 by 135 ((int)(100*1.03), (int)(132*1.03)), with the
		// right half directly beside the left; both are fixed at construction.
		leftMask = new Rectangle((int) x, (int) y, (int) (100 * MULTIPLY), (int) (132 * MULTIPLY));
		rightMask = new Rectangle((int) x + leftMask.width, (int) y, leftMask.width, leftMask.height);
		this.canBeMoused = canBeMoused;
		renderBoth = canBeMoused;
		renderMarks = canBeMoused;
		renderInfo = true;
	}
	
	public void setRenderInfo(boolean renderInfo) { this.renderInfo = renderInfo; }
	
	public void setMousable(boolean mousable) { this.canBeMoused = mousable; }
	
	public void setRenderBoth(boolean renderBoth) { this.renderBoth = renderBoth; }
	
	public void renderMarks() { renderMarks = true; }
	
	public void setWorms(Worm left, Worm right) {
		this.left = left;
		this.right = right;
	}
	
	@Override
	public boolean receiveWorm(Worm w, WormHolder h) {
		Worm giveBack = null;
		// The incoming worm replaces the chosen slot, and the previous occupant, possibly null, is
		// handed to h; h is dereferenced, so it must be non-null.
		if ( giveLeft ) {
			giveBack = left;
			this.left = w;
		} else {
			giveBack = this.right;
			this.right = w;
		}
		// The place sound plays only when a worm actually moved in or out.
		if ( w != null || giveBack != null ) Sound.playPitched("place");
		h.receiveWorm(giveBack, this);
		if ( left != null && right != null ) {
			if ( left.producesDesiredOffspring(right) &&
			left.isCompatible(this.right) )
				Sound.playPitched("place correct", 0.005);
			else Sound.playPitched("place incorrect", 0.005);
		}
		return true;
	}

	public void step() {
		leftMouse = false;
		rightMouse = false;
		if ( canBeMoused ) {
			leftMouse = Worms.moused(leftMask);
			// The left half wins, so at most one half counts as hovered.
			rightMouse = !leftMouse && Worms.moused(rightMask);
			if ( Worms.clicked() && ( leftMouse || rightMouse ) ) {
				giveLeft = leftMouse;
				final WormHolder h = Worms.me.mouse;
				this.receiveWorm(h.giveWorm(), h);
			}
		}
	}
	
	public void render() {
		if ( isVisible() ) Worms.me.couple.render(0, (double) x, (double) y, MULTIPLY, MULTIPLY, 0f, ColorF.WHITE);
	}
	
	public void renderWorms() {
		BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().translated(x, y, 0);
			BogusCore.egl.modelviewMatrix().scalef(MULTIPLY, MULTIPLY, 1);
			// These local copies let the mouse's worm be previewed further down without changing
			// the couple.
			Worm left = this.left, right = this.right;
			final boolean moused = leftMouse || rightMouse;
			boolean l = left != null, r = right != null;
			// Info is shown while hovered, or, for non-mousable couples, only when both renderBoth
			// and renderInfo are set.
			if ( l ) left.render(50.0, 71 + ( leftMouse ? -16 : 0 ), WORM_SCALE, LEFT_ANGLE, ( moused || !canBeMoused && renderBoth && renderInfo ? Worm.INFO_SOUTH : null ), Worm.ALLELE_NORTHEAST, true);
			if ( r ) right.render(150.0, 71 + ( rightMouse ? -16 : 0 ), WORM_SCALE, RIGHT_ANGLE, ( moused || !canBeMoused && renderBoth && renderInfo ? Worm.INFO_SOUTH : null ), Worm.ALLELE_NORTHEAST, true);
			if ( renderMarks && l && r ) {
				( left.producesDesiredOffspring(right) ? Worms.me.good : Worms.me.bad ).render(0, 100, 54, 1, 1, 0.03f, ColorF.WHITE);
				Worms.me.dna.render(0, 120, 45, 0.1f, 0.1f, 0, ColorF.WHITE);
				// The compatibility mark is skipped while Rule.NO_RULE is active.
				if ( renderBoth && !Worms.me.rules.contains(Rule.NO_RULE) ) {
					( left.isCompatible(right) ? Worms.me.good : Worms.me.bad ).render(0, 100, 98, 1, 1, -0.02f, ColorF.WHITE);
					Worms.me.borgusSmall.render(0, 120, 89, 0.1f, 0.11f, 0, ColorF.WHITE);
				}
			}
		BogusCore.egl.modelviewMatrix().pop();
		if ( canBeMoused ) {
			// The worm returned by sniffWorm stands in for the hovered slot, so the panel previews
			// the resulting pair.
			final Worm mouse = Worms.me.mouse.sniffWorm();
			if ( mouse != null ) {
				if ( leftMouse ) left = mouse;
				if ( rightMouse ) right = mouse;
				l = left != null; r = right != null;
			}
		}
		// moused was computed before the substitution, so the panel shows only while a half is
		// hovered.
		if ( l && r && moused ) {
			// draw punnett square
			BogusCore.egl.modelviewMatrix().push();
				BogusCore.egl.modelviewMatrix().translatef(PUNNET.x(), PUNNET.y(), 0);
				BogusCore.egl.modelviewMatrix().rotatef(-0.01f, 0, 0, 1);
				BogusCore.egl.modelviewMatrix().scalef(PUNNET.z(), PUNNET.z(), 1);
				Worms.me.allele.setColor(Worms.DKBLUE);
				Worms.me.font.setColor(Worms.DKBLUE);
				Worms.me.wormInfo.render(0, 85, 80, 3.5f, 4f, 0, ColorF.WHITE);
				int xx = 40, yy = 0;
				Worms.me.wormAllele.render(0, xx, yy, 3.5f, 3.5f, 0, ColorF.WHITE);
				Worms.me.allele.render(BogusCore.egl, left.allele.name(), xx, yy, Compass.CENTER);
				xx = 125;
				Worms.me.wormAllele.render(0, xx, yy, 3.5f, 3.5f, 0, ColorF.WHITE);
				Worms.me.allele.render(BogusCore.egl, right.allele.name(), xx, yy, Compass.CENTER);
				Worms.me.dna.render(0, xx - 42, yy, 0.2f, 0.2f, 0, ColorF.WHITE);
				xx = -40; yy += 8;
				Worms.me.does.setColor(Worms.PURP);
				Worms.me.does.render(BogusCore.egl, "Does either contain dominant B?", xx + 2, yy + 30 + 2, Compass.NORTHWEST);
				Worms.me.does.render(BogusCore.egl, "Does either contain dominant G?", xx + 2, yy + 90 + 2, Compass.NORTHWEST);
				Worms.me.does.setColor(Worms.DKBLUE);
				// Dark text is drawn over the purple copy offset by 2 pixels, giving it a shadow.
				for ( int i = 0; i < 2; ++i ) {
					Worms.me.does.render(BogusCore.egl, "Does either contain dominant B?", xx, yy + 30, Compass.NORTHWEST);
					Worms.me.does.render(BogusCore.egl, "Does either contain dominant G?", xx, yy + 90, Compass.NORTHWEST);
				}
				( !left.allele.uDominant && !right.allele.uDominant ? Worms.me.bad : Worms.me.good ).render(0, 85, 74, 1, 1, 0, ColorF.WHITE);
				( !left.allele.pDominant && !right.allele.pDominant ? Worms.me.bad : Worms.me.good ).render(0, 85, 134, 1, 1, 0, ColorF.WHITE);
			BogusCore.egl.modelviewMatrix().pop();
		}
	}

	/**
	 * Requires both slots filled, desired offspring and compatibility.
	 */
	public boolean isComplete() { if ( left != null && right != null && left.producesDesiredOffspring(right) && left.isCompatible(right) ) return true; return false; }
	
}
