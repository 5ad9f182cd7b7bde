/*
 * Marks a floor cell that registers with the game on start and turns on while an available Worm
 * occupies its cell. Each step recomputes on from the grid and plays a sound only when the value
 * changes. When on, the zone's texture is drawn growing and fading in step with the game's render
 * counter.
 */
package mini.sleuth.game.entities.placeable;

import audio.Audio;

import bogus.core.BogusCore;

import mini.sleuth.Sleuth;
import mini.sleuth.game.entities.CellEntity;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class LoveZone extends CellEntity {
	public LoveZone(V2D pos) {
		super(pos, false, false);
	}

	@Override protected int getDepthFor() { return Integer.MAX_VALUE-11; }

	@Override
	protected final void start2() {
		Sleuth.instance(Sleuth.class).addLoveZone(this);
	}

	public boolean on = false;
	/**
	 * Static, so one smoothed value is shared by every zone; each render moves it toward the
	 * current fraction.
	 */
	private static float prog = 0f;
	
	private boolean wormHere() {
		CellEntity ce = Sleuth.instance(Sleuth.class).grid.get(this.cell);
		// Only the entity the grid stores at this cell is checked, and it must be a Worm that
		// reports itself available.
		if (ce instanceof Worm && ce.isAvailable()) {
			return true;
		}
		return false;
	}
	
	@Override
	public void step() {
		boolean prev = on;
		// The assignment happens inside the comparison, so on is updated every step and a sound
		// plays only on a change.
		if ((on = wormHere()) != prev) {
			if (on) {
				Audio.play("heart on", null, 1, null, 1);
			} else {
				Audio.play("heart off", null, 1, null, 1);
			}
		}
	}

	@Override
	protected void render2(MatrixStack mv) {
		if (!Sleuth.getShadowStage()) {
			BogusCore.egl.setBlendMode(BlendMode.NORMAL);
			// Dividing the counter by 300 gives the growth fraction: at 150 it is 0.5, and the
			// 16-unit scale becomes 16 × 1.5 = 24.
			float p = Sleuth.instance(Sleuth.class).unpausedRender300 / 300f;
			prog = Calc.approachDiv(prog, p, 32f);
			
			BogusCore.egl.enableTexture2D(TextureLib.tex("love zone"), 0);
			mv.push();
			mv.translatef(16, 16, 0);
			mv.scalef(16, 16, 1);
			if (on) {
				mv.scalef(1+p, 1+p, 1f);
				BogusCore.egl.setColor(ColorF.WHITE.deriveAlpha(1-prog));
			}
			BogusCore.egl.unitSquare.render();
			mv.pop();
			BogusCore.egl.setColor(ColorF.WHITE);
			BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
		}
	}
}
