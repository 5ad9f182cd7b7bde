/*
 * Runs the death screen. On creation it records the death in the graveyard and in the current
 * map's counter, dispatches DIED and takes focus. The header fades in at tick 10 and the body at
 * tick 60. Both fade out from tick 150, and the map restarts at tick 190.
 */
package mini.bossmulti;

import bogus.core.BogusCore;

import fenlanix.entity.EntityState;
import fenlanix.entity.LerpedFenlanixEntity;
import fenlanix.entity.alarm.Ticker;

import java.util.ArrayList;
import java.util.List;

import mini.sleuth.game.entities.CellEntity;

import owg.util.editor2d.Editor2D;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class Death extends LerpedFenlanixEntity<Death.DeathState> implements Ephemeral {

	private final List<Ticker> in = new ArrayList<>();

	public Death(InstanceList list) {
		super(list, new DeathState());
		Graveyard.incrementMassGrave(Killable.BOGUS);
		GameplayEvent.dispatch(GameplayEvent.DIED);
		Multiboss multiboss = Multiboss.instance(Multiboss.class);
		multiboss.deaths.modifyCounter(multiboss.editor.currentFile(), 1);
		multiboss.setFocus(this);
		for(int i = 0; i < 3; ++i)
			in.add(ticker());

		in.get(0).start(10);
		in.get(1).start(60);
		in.get(2).start(150);

		alarm(multiboss.editor::restartMap).start(190);
	}

	public static int getCurrentMapDeaths(Editor2D editor) {
		return Multiboss.instance(Multiboss.class).deaths.getCounterValue(editor.currentFile());
	}

	static class DeathState extends EntityState {
		/**
		 * Index 0 holds the header alpha and index 1 the body alpha.
		 */
		float[] alpha = new float[] {0, 0};
	}

	@Override
	public void step() {
		if(in.get(2).getRemainingTicks() <= 0) {
			for(int i = 0; i < 2; ++i)
				state.alpha[i] = Math.max(0, state.alpha[i] - 0.035f);

		} else {
			// Each ticker that has run out raises its alpha by 0.05 per step, so a fade-in takes
			// about 20 steps. The fade-out at 0.035 per step takes about 29 steps, finishing
			// before the restart.
			for(int i = 0; i < 2; ++i)
				if(in.get(i).getRemainingTicks() <= 0 && state.alpha[i] < 1)
					state.alpha[i] += 0.05f;
		}
	}

	@Override
	public float getInterp() {
		return Multiboss.interp;
	}

	@Override
	public void renderLerped(DeathState lerped) {
		BogusCore.egl.clearColor(ColorF.BLACK);

		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translatef(228.5f, 160f, 0);
		BogusCore.egl.modelviewMatrix().scalef(1f, 1f, 1);
		BogusCore.egl.setColor(ColorF.WHITE.deriveAlpha(CellEntity.lerp(prev.alpha[0], state.alpha[0], Multiboss.interp)));
		BogusCore.egl.enableTexture2D(TextureLib.tex("death header"), 0);
		BogusCore.egl.nwSquare.render(V2D.ZERO, 153, 35, 1);
		BogusCore.egl.modelviewMatrix().translatef(0, 32 * 2, 0);
		BogusCore.egl.setColor(ColorF.WHITE.deriveAlpha(CellEntity.lerp(prev.alpha[1], state.alpha[1], Multiboss.interp)));
		BogusCore.egl.enableTexture2D(TextureLib.tex("death body"), 0);
		BogusCore.egl.nwSquare.render(V2D.ZERO, 203.5 * 2, 30.5 * 2, 1);
		BogusCore.egl.modelviewMatrix().pop();

		// The color is reset to white so that later draws are not left translucent.
		BogusCore.egl.setColor(ColorF.WHITE);
	}

}
