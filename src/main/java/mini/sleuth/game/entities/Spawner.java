/*
 * Holds back linked entities until a subclass triggers spawning, then brings them into play.
 * start2 records every entity linked through toSpawn as unspawned and registers this spawner with
 * the game. Each step runs the subclass's step2, and once spawn has been called it revives pending
 * entities whose cells are free, while linked spawners are chained by calling their own spawn.
 */
package mini.sleuth.game.entities;

import audio.Audio;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import mini.sleuth.Sleuth;
import mini.sleuth.game.Debris;

import owg.util.editor2d.linking.Link;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.LinkSet;
import owg.util.editor2d.linking.Output;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public abstract class Spawner extends CellEntity {
	@Output
	public final LinkSet<Spawner, CellEntity> toSpawn = new LinkSet<>(this, CellEntity.class, LinkConstraints.noSelfReferences);

	public Spawner(V2D pos) {
		super(pos, false, false);
	}

	@Override
	protected boolean destroyWithSpawner() {
		return false;
	}

	/**
	 * Insertion-ordered so pending entities are tried in link order; an entry leaves only once
	 * revived or, for a spawner, triggered.
	 */
	private LinkedHashSet<CellEntity> unspawned = new LinkedHashSet<>();

	@Override
	protected final void start2() {
		// Cleared first so a second start keeps no entries from an earlier run.
		unspawned.clear();
		for (Link<? extends CellEntity, ? super Spawner> l : toSpawn) {
			CellEntity c = l.getOwner();
			unspawned.add(c);
		}

		Sleuth.instance(Sleuth.class).spawners.add(this);
	}

	private boolean spawned = false;

	/**
	 * Only sets the flag; the revival itself happens in step, starting on the next step.
	 */
	protected final void spawn() {
		spawned = true;
	}

	protected final boolean spawned() {
		return spawned;
	}

	@Override
	public final void step() {
		step2();
		if (spawned) {
			List<CellEntity> remove = new LinkedList<>();

			for (CellEntity hce : unspawned) {
				if (hce instanceof Spawner) {
					((Spawner) hce).spawn();
					remove.add(hce);
				} else if (Sleuth.instance(Sleuth.class).grid.get(hce.cell) == null) {
					Audio.play("prayer", null, 0.5, null, 1.0);
					Sleuth.debris(TextureLib.tex("magic"), new Debris(hce.pos.clone()));
					hce.revive();
					remove.add(hce);
				}
			}

			// Removal is done in a second loop because removing from the set while iterating it
			// would throw a ConcurrentModificationException.
			for (CellEntity r : remove) {
				unspawned.remove(r);
			}
		}
	}

	protected abstract void step2();

	public final float getProgress() {
		// Once spawned the progress reads 0, whatever the subclass would report.
		if (spawned())
			return 0;

		return getProgress2();
	}

	/**
	 * this is the progress of the spawning (spawning handles the "this has
	 * spawned" case)
	 */
	protected abstract float getProgress2();

	@Override
	protected void render2(MatrixStack mv) {
	}
}
