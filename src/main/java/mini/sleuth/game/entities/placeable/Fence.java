/*
 * Grid-blocking barrier tied to a worm that collapses out of the grid while the worm is satisfied
 * and rises back into its cell when not. Each step compares satisfied() with the grid: if the
 * fence still holds its cell while satisfied, it plays the down sound and removes itself, then on
 * later steps animates subimage toward 4. When not satisfied it reclaims its cell only if the cell
 * is empty, then animates back toward 0. The emblem is drawn only while the fence is fully up.
 */
package mini.sleuth.game.entities.placeable;

import audio.Audio;

import bogus.core.BogusCore;

import mini.sleuth.Sleuth;
import mini.sleuth.game.Named;
import mini.sleuth.game.entities.CellEntity;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class Fence extends CellEntity implements Named {
	public Fence(V2D pos) {
		super(pos, true, true);
	}

	@Override
	protected final void start2() {
		// Reset so the first step after each start applies the initial state without playing any
		// sound.
		started = false;
	}

	private boolean started = false;
	private float subimage;

	protected boolean satisfied() {
		return ownedBy.getOppositeOwner().satisfied.get();
	}

	protected void downEvent() {
		Audio.play("fence down", null, 1.0, null, 1.0);
	}

	protected void upEvent() {
		Audio.play("fence up", null, 1.0, null, 1.0);
	}

	protected String texName() {
		return "fence";
	}

	@Override
	public final void step() {
		// A fence that starts satisfied jumps straight to its collapsed frame and leaves the grid
		// without downEvent.
		if (!started) {
			if (satisfied()) {
				subimage = 4;
				Sleuth.instance(Sleuth.class).grid.removeInverse(this);
			}

			started = true;
		}

		Sleuth s = Sleuth.instance(Sleuth.class);
		boolean sat = satisfied();
		if (sat) {
			// collapse if satisfied
			if (s.grid.get(cell) == this) {
				downEvent();
				s.grid.removeInverse(this);
			} else {
				// Moves toward frame 4 at 0.2 per step, so from 0 it takes 20 steps.
				subimage = Calc.approachLin(subimage, 4, 0.2f);
			}
		} else if (s.grid.get(cell) == null) {
			// replace if not satisfied (and there's room to put it there)
			upEvent();
			// Reached only when the cell is empty; if another entity holds it, no branch runs and
			// the fence stays down until the cell frees.
			s.grid.put(cell, this);
		} else if (s.grid.get(cell) == this) {
			// Rising runs at 0.4 per step, twice the collapse rate: from 4 it reaches 0 in 10
			// steps.
			subimage = Calc.approachLin(subimage, 0, 0.4f);
		}
	}

	@Override
	protected void render2(MatrixStack mv) {
		Worm w = ownedBy.getOppositeOwner();
		
		// Tint and emblem are skipped during the shadow stage.
		if (w != null && !Sleuth.getShadowStage()) {
			BogusCore.egl.setColor(w.associatedColor);
		}
		
		mv.push();
		renderFence(mv);
		mv.pop();
		
		if (!Sleuth.getShadowStage()) {
			BogusCore.egl.setColor(ColorF.WHITE);
			// The emblem shows only while subimage is below 1, so it truncates to frame 0.
			if ((int) subimage == 0) {
				mv.push();
				mv.translatef(16, 16, 0);
				mv.scalef(8f, 8f, 1f);
				BogusCore.egl.enableTexture2D(TextureLib.tex(emblem()), 0);
				BogusCore.egl.unitSquare.render();
				BogusCore.egl.disableTexture();
				mv.pop();
			}
		}
	}
	
	protected String emblem() {
		return "dislike";
	}

	protected final void renderFence(MatrixStack mv) {
		renderTexture(mv, TextureLib.tex(texName()), (int) subimage);
	}

	@Override
	public ColorF nametagColor() {
		return ownedBy.getOppositeOwner().associatedColor;
	}

	@Override
	public String name() {
		return ownedBy.getOppositeOwner().possessiveName() + " Fence";
	}
}
