/*
 * Handles a collectible coin. Each live coin counts itself in the Coin counter from its
 * constructor, destroy and revive, and BogusMan reads that counter for its speed-up. Each step
 * picks a sprite index from where the player is: 0 when far away, 1 to 4 by the main direction
 * within 128 pixels, and 5 within 16 pixels. The step after the index reaches 5, the coin is
 * collected: it plays a sound, leaves Blood, spawns a Ghost at the spawner and destroys itself. In
 * 3D mode the index instead picks rotation targets that the smoothed angles ease toward.
 */
package mini.pacman;

import audio.Audio;

import bogus.core.BogusCore;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Touchable2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ObjModel;
import owg.util.opengl.TextureLib;

import world.Global;
import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class Coin extends OwgEntity2D implements Placeable2D, Touchable2D {
	Runnable skin;
	Pacman pacman = Pacman.instance(Pacman.class);

	//rotation per sprite index, in quarter turns: a is about Y, b about X, c about Z
	//index 0 is the neutral sprite, used when the player is not near
	static final byte[] aRotations = {0, 0, 1, -1, 0, 0};
	static final byte[] bRotations = {1, 1, 1, 1, 0, 2};
	static final byte[] cRotations = {2, 0, 2, 2, 2, 2};
	/**
	 * Current rotations in radians, eased each step toward the table entry for imageIndex times
	 * π/2.
	 */
	float smoothA;
	float smoothB;
	float smoothC;
	public Coin(V2D pos) {
		super(pos, 2, 0);
		texture = TextureLib.tex("coin");
		imageSpeed = 0;
		orientation = Compass.NORTHWEST;
		xScale = 2;
		yScale = 2;
		pacman.modifyCounter(Coin.class, 1);
		if (pacman.threeDee) {
			final ObjModel model = ObjModel.get(BogusCore.egl, Global.contentRelative("3d/coin.obj"), null, null);
			model.setMtlSetup(pacman.mtlSetup);
			skin = new Runnable() {
				@Override
				public void run() {
					Pacman.renderModelInCell(null, model, 1, 32, 0, pos, Rotation.y(smoothA), Rotation.x(smoothB), Rotation.z(smoothC));
				}
			};
		} else {
			// A null skin makes render fall back to the base sprite drawing.
			skin = null;
		}
		// Starts the smoothed angles at the pose for the current index, so the first frames do not
		// swing.
		smoothA = aRotations[(int)imageIndex] * PIf/2;
		smoothB = bRotations[(int)imageIndex] * PIf/2;
		smoothC = cRotations[(int)imageIndex] * PIf/2;
	}
	@Override
	public void destroy() {
		super.destroy();
		pacman.modifyCounter(Coin.class, -1);
	}
	@Override
	public void revive() {
		super.revive();
		pacman.modifyCounter(Coin.class, 1);
	}
	@Override
	public void render() {
		if (skin == null) {
			super.render();
		} else {
			skin.run();
		}
	}
	@Override
	public void step() {
		// Collection runs on the step after the index became 5, so that pose is shown for one
		// frame first.
		if (imageIndex == 5) {
			pacman.nice();
			// Picks one of ten sound names, coin0 to coin9, at random.
			Audio.play("coin" + (int)(10*Math.random()), null, 0.5, null, 0.9 + Math.random()*0.2);
			new Blood(pos.clone());
			GhostSpawner spawner = Pacman.instance().getIndividual(GhostSpawner.class);
			if (spawner != null) {
				new Ghost(spawner.pos.clone());
			}

			destroy();
			Graveyard.incrementMassGrave(Killable.COIN);
		} else {
			super.step();
			// Reset each step so the coin returns to the neutral pose when the player is absent or
			// out of range.
			imageIndex = 0;
			BogusMan pacman = Pacman.instance().getIndividual(BogusMan.class);
			if (pacman != null) {
				double dx = pacman.getX() - getX();
				double dy = pacman.getY() - getY();
				if (Math.abs(dx) < 128 && Math.abs(dy) < 128) {
					// The larger offset picks the axis: dx -50, dy 20 gives 1, and dx 10, dy 100
					// gives 3.
					if (Math.abs(dx) > Math.abs(dy)) {
						imageIndex = dx < 0 ? 1 : 2;
					} else {
						imageIndex = dy > 0 ? 3 : 4;
					}
				}
				if (Math.abs(dx) < 16 && Math.abs(dy) < 16) {
					imageIndex = 5;
				}
			}

			// With weight 3 each step covers a quarter of the way to the target; weight 0 jumps
			// straight there on collection.
			int weight = imageIndex == 5 ? 0 : 3;
			smoothA = (smoothA * weight + aRotations[(int)imageIndex] * PIf/2) / (weight + 1);
			smoothB = (smoothB * weight + bRotations[(int)imageIndex] * PIf/2) / (weight + 1);
			smoothC = (smoothC * weight + cRotations[(int)imageIndex] * PIf/2) / (weight + 1);
		}
	}
}
