/*
 * Animates a mouth whose texture sequence changes at label times read from an Audacity label file.
 * The constructor runs in a fixed order: it loads each texture folder under the lowercased
 * syllable keys found in its folder name, then turns every label into a timed Change in a queue.
 * step shakes the position, counts ticks, and applies the head Change once its tick is reached.
 * Each key change gives a small vertical stretch that eases away over the following steps. render
 * draws the current key's frames, cycling one texture every boil ticks. isDone reports that the
 * last queued change has been applied.
 */
package mini.lip;

import bogus.core.BogusCore;

import fenlanix.util.AudacityLabelProcessor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import mini.owg.MinEntity;
import mini.pet.Pet;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureCompression;
import owg.util.opengl.TextureLib;

import world.Global;

public class LipSync extends MinEntity {
	private static final String FOLDER_DELIMITER = "_";
	
	/**
	 * Pairs a lowercased syllable key with the tick at which it takes effect. The assert needs
	 * textures loaded first, which the constructor ensures by reading labels only after the
	 * folders.
	 */
	class Change {
		protected final String key;
		protected final int delay;
		Change(String key, int delay) {
			assert (syllables.containsKey(key)) : key;
			this.key = key;
			this.delay = delay;
		}
	}
	private final HashMap<String, Tex[]> syllables = new HashMap<String, Tex[]>();
	private final Queue<Change> changes = new LinkedList<Change>();
	/**
	 * A fixed English locale keeps lowercasing the same on every system, so folder names and
	 * labels match whatever their case.
	 */
	private static String caseInsensitive(String sensitive) {
		return sensitive.toLowerCase(Locale.ENGLISH);
	}
	private final int boil;
	private final V2F scale;
	private String key;
	public LipSync(V2D pos, V2F scale, int boil, int fps, File labels, File textures, String startKey) throws IOException {
		super(pos);
		this.scale = scale;
		this.boil = boil;
		LinkedList<Tex> loaded = new LinkedList<Tex>();
		// Each folder holds the frames for one or more syllables, named in the folder name
		Pet.directory(textures, sound -> {}, (folder, name) -> {
			File[] files = folder.listFiles();
			Tex[] tex = new Tex[files.length];
			assert(files.length > 0);
			for (int k = 0; k < files.length; k++) {
				loaded.add(tex[k] = TextureLib.loadTexture(files[k], 1, 1, true, true, false, true, true, false, TextureCompression.NONE, Math.random() + ""));
			}
			// A folder named, for example, "A_E" registers the same frame array under both "a" and
			// "e".
			String[] keys = caseInsensitive(folder.getName()).split(FOLDER_DELIMITER);
			for (int k = 0; k < keys.length; k++) {
				syllables.put(keys[k], tex);
			}
		});
		// All frames from every folder are registered together after loading.
		Global.addContentSprites(loaded);
		AudacityLabelProcessor.process(labels, (start, end, label) -> {
			// The label start, in seconds, becomes a tick count; for example, 1.5 s at 24 fps
			// gives tick 36. The label end is ignored.
			changes.add(new Change(caseInsensitive(label), (int) (start * fps)));
		});
		// The start key is shown until the first queued change applies.
		key = caseInsensitive(startKey);
	}
	private int playback = 0;
	private boolean done = false;
	private float mult = 1f;
	@Override
	public void step() {
		pos.add(Calc.rangedRandom(1.0), Calc.rangedRandom(1.0));
		// Only the head of the queue is checked, so at most one change applies per step, even if
		// several are due.
		if (!done && changes.peek().delay <= playback) {
			// A change adds a 1% vertical stretch, or 5% when the new key equals the old one, so a
			// repeated syllable still shows a visible beat.
			mult = 1.01f;
			String prev = key;
			key = changes.remove().key;
			if (key.equals(prev)) {
				mult = 1.05f;
			}
			if (changes.isEmpty()) {
				done = true;
			}
		}
		playback++;
		// The stretch is passed through Calc.approachDiv toward 1 on every step.
		mult = Calc.approachDiv(mult, 1, 4);
	}
	public boolean isDone() {
		return done;
	}
	@Override
	public void render() {
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		Tex[] tt = syllables.get(key);
		// The frame index advances once every boil ticks and wraps around. For example, with boil
		// 6 and playback 40 the index is 6, which is frame 2 of a 4-frame array.
		Tex t = tt[(playback / boil) % tt.length];
		BogusCore.egl.setColor(ColorF.WHITE);
		BogusCore.egl.enableTexture2D(t, 0);
		mv.push();
		mv.translated(pos.x(), pos.y(), 0);
		// Scales by the texture's pixel size times scale, with the stretch on y only. The -0.5
		// shift is applied in scaled units, after the translate to pos.
		mv.scalef(scale.x() * t.width, scale.y() * t.height * mult, 1);
		mv.translatef(-0.5f, -0.5f, 0);
		BogusCore.egl.nwSquare.render();
		mv.pop();
		BogusCore.egl.disableTexture();
	}
}
