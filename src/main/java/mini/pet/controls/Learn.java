/*
 * Tutorial screen that teaches four inputs in a fixed order: backward, forward, confirm, cancel.
 * Each must be given REPETITIONS times in a row, and any other input resets the count. When the
 * last phase is complete, startPhase throws DisplayableChangedException to switch to the "good
 * job" scene and hands it onEnd. After each phase starts, input is ignored for ACTIVE_MAX logic
 * ticks. The update flag lets updateDisplay() request a redraw only after a change.
 */
package mini.pet.controls;

import audio.Audio;

import bogus.core.BogusCore;

import graphics.Shape;

import mini.pet.Pet;
import mini.pet.displayable.Displayable;
import mini.pet.displayable.DisplayableChangedException;
import mini.pet.scene.Scene;

import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ColorF;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Learn implements Displayable {

	/**
	 * Correct inputs needed per phase, and also the number of phases: startPhase(4) ends the
	 * tutorial.
	 */
	private static final byte REPETITIONS = 4;

	private static final byte HIGHLIGHT_MAX = 30;
	/**
	 * Logic ticks after a phase starts during which input is ignored and the hint layers are
	 * hidden.
	 */
	private static final byte ACTIVE_MAX = 10;
	
	private boolean highlight;
	private byte highlightTimer;
	private byte activeTimer;
	/**
	 * This initializer runs during construction, so it plays the "kiss" sound then. onEnd is still
	 * unset at that point, which is harmless because only phase 4 reads it.
	 */
	private byte phase = startPhase((byte)0); // 0 - backward, 1 - forward, 2 - confirm, 3 - cancel
	private byte prog = 0;

	@Override public void reset() { }
	
	/**
	 * Forces a redraw the first time the screen is shown.
	 */
	@Override public void attach() {
		update = true;
	}
	
	/**
	 * Resets the highlight blink and the input delay for the new phase. Returns the phase number,
	 * or throws when every phase is complete.
	 */
	private byte startPhase(byte newPhase) {
		highlight = true;
		highlightTimer = HIGHLIGHT_MAX;
		activeTimer = ACTIVE_MAX;
		if (newPhase < REPETITIONS) {
			prog = 0;
			Audio.play("kiss", null, 1, null, 1);
			return newPhase;
		} else {
			// The ending scene gets this screen's onEnd before the switch is thrown.
			Scene s = Pet.instance(Pet.class).scenes.get("good job");
			s.onEnd = onEnd;
			throw new DisplayableChangedException(s);
		}
	}
	
	private boolean update = false;
	private final Tex learn;
	
	/**
	 * Input is dropped entirely until activeTimer runs out. For example, with prog at 3 a fourth
	 * correct input advances the phase. A wrong input makes noise only if there was progress to
	 * lose.
	 */
	private void input(boolean yes) {
		if (activeTimer <= 0) {
			update = true;
			if (yes) {
				prog++;
				if (prog >= REPETITIONS) {
					phase = startPhase((byte)(phase+1));
				} else {
					Audio.play("drink medicine", null, 1, null, 1);
				}
			} else {
				if (prog > 0) {
					Audio.play("kopiavow", null, 1, null, 1);
					prog = 0;
				}
			}
			
		}
	}
	@Override public void backward() throws DisplayableChangedException {
		input(phase == 0);
	}
	@Override public void forward() throws DisplayableChangedException {
		input(phase == 1);
	}
	@Override public void confirm() throws DisplayableChangedException {
		input(phase == 2);
	}
	@Override public void cancel() throws DisplayableChangedException {
		input(phase == 3);
	}
	
	/**
	 * Counts activeTimer down to 0 and requests a redraw when input becomes accepted.
	 */
	@Override public void logic() throws DisplayableChangedException {
		if (activeTimer > 0) {
			activeTimer--;
			if (activeTimer == 0) update = true;
		}
		// Once active, the highlight layer toggles every HIGHLIGHT_MAX ticks, so it blinks on and
		// off 30 ticks each.
		if (activeTimer == 0) {
			if (highlightTimer > 0) highlightTimer--;
			if (highlightTimer == 0) {
				highlight = !highlight;
				highlightTimer = HIGHLIGHT_MAX;
				update = true;
			}
		}
	}
	
	/**
	 * Returns true once per pending change and clears the flag.
	 */
	@Override public boolean updateDisplay() {
		if (update) {
			update = false;
			return true;
		}
		return false;
	}

	private final ColorF empty = new ColorF("#E0B3BB");
	private final ColorF filled = new ColorF("#1CA8FF");
	private static final int PROGRESS_HEIGHT = 6;
	
	private final Runnable onEnd;
	
	public Learn(String texName, Runnable onEnd) {
		learn = TextureLib.tex(texName);
		this.onEnd = onEnd;
	}
	
	@Override public void display() {
		BogusCore.egl.clearColor(ColorF.WHITE);
		BogusCore.egl.enableTexture2D(learn, 0);
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.scalef(128f, 128f, 1);
		
		// During the input delay only the clear colour is shown.
		if (activeTimer <= 0) {
			BogusCore.egl.nwSquare.render();
			if (highlight) {
				// Each phase has a pair of texture indices, 1 + phase*2 for the blinking highlight
				// and 2 + phase*2 for the overlay; phase 2 uses 5 and 6.
				BogusCore.egl.enableTexture2D(learn, 1 + phase * 2);
				BogusCore.egl.nwSquare.render();
			}
			BogusCore.egl.enableTexture2D(learn, 2 + phase * 2);
			BogusCore.egl.nwSquare.render();
		}
		mv.pop();
		BogusCore.egl.disableTexture();
		// The progress bar is drawn untextured with the default program, and the caller's program
		// is restored afterwards.
		ShaderProgram s = BogusCore.egl.getCurrentProgram();
		BogusCore.egl.useDefaultProgram();
		BogusCore.egl.setColor(empty);
		Shape.drawRectangle(0, 0, 128f, PROGRESS_HEIGHT);
		BogusCore.egl.setColor(filled);
		// Filled width scales with progress: prog 3 of 4 gives 96 of 128.
		Shape.drawRectangle(0, 0, 128f*((float)prog / REPETITIONS), PROGRESS_HEIGHT);
		BogusCore.egl.useProgram(s);
		BogusCore.egl.setColor(ColorF.WHITE);
	}
}
