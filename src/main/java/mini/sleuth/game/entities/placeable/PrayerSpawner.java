/*
 * Spawns its entity once the player types its prayer text. Typed keys are matched
 * case-insensitively one character at a time, and any wrong key restarts the match. Each step, a
 * positional spawner clears the progress if Borgus is off its cell; otherwise a full match shows a
 * dialog with the prayer next to Borgus and then spawns. The key listener is added in the
 * constructor, removed on destroy or dispose, and added again on the next step after the spawner
 * is revived.
 */
package mini.sleuth.game.entities.placeable;

import bogus.userInput.Input;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Locale;

import mini.sleuth.Sleuth;
import mini.sleuth.game.entities.Dialog;
import mini.sleuth.game.entities.Spawner;

import owg.util.data.property.Property;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.V2D;

public class PrayerSpawner extends Spawner implements KeyListener, Disposable {
	public final Property<String> prayer;
	/** If false, learning the prayer anywhere will summon the new entity. */
	public final Property<Boolean> positional;
	/**
	 * Tracks whether the listener is registered, so step2 adds it again only once.
	 */
	private boolean listening;
	
	public PrayerSpawner(V2D pos, String prayer, boolean positional) {
		super(pos);
		this.prayer = new Property<String>(prayer);
		this.positional = new Property<Boolean>(positional);
		Input.addKeyListener(this);
		listening = true;
	}
	
	@Override
	public void destroy() {
		dispose(true);
		super.destroy();
	}
	
	@Override
	protected void step2() {
		// Registers again for key input after being revived.
		if (!listening) {
			Input.addKeyListener(this);
			listening = true;
		}
		if (!spawned()) {
			Borgus b = Sleuth.instance().getIndividual(Borgus.class);
			if (positional.get() && !cell.equals(b.cell)) {
				typed = "";
				return;
			}
			if (typed.equals(prayer.get().toLowerCase(Locale.ENGLISH))) {
				new Dialog(new V2D(16, 0).add(b.pos), -b.getDepth(), Worm.getTextRunnable(prayer.get()), -0.995f+2);
				spawn();
			}
		}
	}

	private String typed = "";
	@Override
	public void keyTyped(KeyEvent e) {
		// Keys are ignored while the game is paused, while the editor is on, or after spawning.
		if (!Sleuth.instance().isPaused() && !Sleuth.instance(Sleuth.class).editor.isEditingEnabled() && !spawned()) {
			char c = Character.toLowerCase(e.getKeyChar());
			String match = prayer.get().toLowerCase(Locale.ENGLISH);
			// With prayer "Amen", typing a, m, e, n builds the full match; typing x after "am"
			// resets to empty instead of starting over from x, and any key after a full match also
			// resets it.
			if (typed.length() < match.length() && c == match.charAt(typed.length())) {
				typed += c;
			} else {
				typed = "";
			}
		}
	}
	@Override public void keyPressed(KeyEvent e) {}
	@Override public void keyReleased(KeyEvent e) {}

	@Override
	protected float getProgress2() {
		return (float) typed.length() / (float) prayer.get().length();
	}

	@Override
	public void dispose(boolean isGLThread) {
		Input.removeKeyListener(this);
		listening = false;
	}
}
