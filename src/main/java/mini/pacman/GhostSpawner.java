package mini.pacman;

import audio.Audio;

import mini.owg.OwgEntity2D;

import owg.util.data.property.Property;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

/**
 * Ghost spawner
 */
public class GhostSpawner extends OwgEntity2D implements Placeable2D, Startable2D {
	/**
	 * Name of the next level; empty when there is none
	 */
	public final Property<String> nextLevel = new Property<>(String.class, "");
	/**
	 * Index of the level
	 */
	public final Property<Integer> levelIndex = new Property<>(Integer.class, 0);
	/**
	 * Cached pacman reference
	 */
	public final Pacman pacman;
	
	public GhostSpawner(V2D pos) {
		super(pos, 10, 0);
		pacman = Pacman.instance(Pacman.class);
		texture = TextureLib.tex("spawner");
		imageIndex = (int)(Math.random() * texture.length);
		orientation = Compass.NORTHWEST;
		xScale = 2;
		yScale = 2;
		// Registered as the individual that Faic and Ghost find with getIndividual; destroy and
		// revive keep the registration in step.
		pacman.registerIndividual(this);
	}
	
	@Override
	public void destroy() {
		super.destroy();
		pacman.unregisterIndividual(this);
	}

	@Override
	public void revive() {
		super.revive();
		pacman.registerIndividual(this);
	}

	/**
	 * Covers a level that starts with no ghosts and no coins, where no ghost death would ever
	 * spawn the ice cream.
	 */
	@Override
	public void start() {
    	// Spawn the ice cream if there are no more coins and no more ghosts
		int a = pacman.getCounterValue(Ghost.class);
    	int b = pacman.getCounterValue(Coin.class);
    	if(a == 0 && b == 0) {
    		Audio.play("advance4", null, 0.75, null, 0.9 + Math.random() * 0.2);
    		// Uses the registered spawner, not this one, the same as Ghost does.
    		new IceCream(pacman.getIndividual(GhostSpawner.class).pos.clone());
    	}		
	}
}
