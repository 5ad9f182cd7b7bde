package mini.pacman;

import audio.Audio;

import bogus.core.BogusCore;

import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.ObjModel;
import owg.util.opengl.TextureLib;

import world.Global;
import world.graveyard.Graveyard;
import world.graveyard.Killable;

/**
 * Random walk along the grid, turning when blocked
 */
public class Ghost extends OwgEntity2D implements Ephemeral {
	/**
	 * Possible directions as (x, y) pairs
	 */
	final int[] d = { 1, 0, 0, -1, -1, 0, 0, 1 };
	/**
	 * Index in d of speed
	 */
	int dir = 0;
	/**
	 * move speed
	 */
	int spd = 4;
	/**
	 * Side of the next turn
	 */
	byte bias = -1; 
	/**
	 * Ghost can be blue (killable by pacman)
	 */
	boolean isBlue = false;
	
	final Pacman pacman;
	
	private ColorF.ColorFMutable myColor;
			
	public Ghost(V2D pos) {
		super(pos, -2, 0);
		pacman = Pacman.instance(Pacman.class);
		texture = TextureLib.tex("ghost");
		imageSpeed = 0.25f;
		// Random start frame so several ghosts do not animate in step.
		imageIndex = (int)(Math.random() * texture.length);
		orientation = Compass.NORTHWEST;
		xScale = 2;
		yScale = 2;
		// Counted before the parity check below, so every second ghost spawned starts reversed,
		// with the opposite bias.
		pacman.modifyCounter(Ghost.class, +1);
		myColor = new ColorF.ColorFMutable(1, 1, 1, 0f);
		color = myColor;
		updateSpeed();
		
		if (pacman.getCounterValue(Ghost.class) % 2 == 0) {
			reverse();
		}
			
		// A ghost spawned while the Pellet key is held starts blue.
		if(pacman.hasKey(Pellet.class)) {
			blue();
		}
		
		if(pacman.threeDee) {
			skin = new Runnable() {
				ObjModel[] expressions = new ObjModel[] {
					ObjModel.get(BogusCore.egl, Global.contentRelative("3d/ghost_0.obj"), null, null),
					ObjModel.get(BogusCore.egl, Global.contentRelative("3d/ghost_1.obj"), null, null),
					ObjModel.get(BogusCore.egl, Global.contentRelative("3d/ghost_2.obj"), null, null),
				};
				{
					for(ObjModel e : expressions) e.setMtlSetup(pacman.mtlSetup);
				}

				public void run() {
					// Maps the sprite frame onto the ghostFrames array, which may differ in length
					// from the texture.
					final int img = (int)(imageIndex * pacman.ghostFrames.length / texture.length);
					// Blue ghosts use expression 1 or 2 by frame; normal ghosts always use 0.
					final int expression = (isBlue ? 1 + (int)imageIndex : 0);
					pacman.ghostFrames[img].getMaterialForFace(0).diffuseTexSubImage = expression;

					Pacman.renderModelInCell(null, pacman.ghostFrames[img], 1, 48, 0, pos, Rotation.x((float)Math.PI / 2));
					Pacman.renderModelInCell(null, expressions[expression], 1, 48, 0, pos, Rotation.x((float)Math.PI / 2));
				}
			};
		}
		else skin = null;
	}
	
	/**
	 * Set horizontal & vertical speed depending on direction
	 */
	private void updateSpeed() {
		// dir must stay in 0..3, since d holds four (x, y) pairs.
		speed.set(spd * d[dir * 2], spd * d[dir * 2 + 1]);
	}
	
	@Override
	public void step() {		
		// Fades in by 1/30 alpha per step up to 0.75, so it reaches full after about 23 steps.
		myColor.c[3] = Math.min(0.75f, myColor.c[3] + 0.1f / 3);
		
		// Turn until the next cell is free
		int i = 0;
		while(!pacman.grid.isFree(getX() + speed.x(), getY() + speed.y())) {
			if(++i > 4) {
				System.err.println("Warning: I'm stuck(" + this + ")");
				break;
			}

			// Try successive turns towards the bias side
			int t = (i == 4 ? 2 : i);
			dir = Calc.cyclic(dir + bias * t, 4);
			updateSpeed();
		}
		 
		super.step();
		
		// Snap to whole pixels
		pos.x(Math.round(pos.x()));
		// Rounding keeps the ghost on whole pixels so the grid free checks stay aligned.
		pos.y(Math.round(pos.y()));
		
		BogusMan p = pacman.getIndividual(BogusMan.class);
		if(p != null && p.pos.distance(pos) < 16) {
            if(isBlue) {
            	Graveyard.incrementMassGrave(Killable.GHOST);
                destroy();
            	Audio.play("ghost-0" + (int)(Math.random() * 10), null, 1d, null, 0.9 + Math.random() * 0.2);
            	pacman.nice();
            	new GhostBlood(pos.clone());
            	int a = pacman.getCounterValue(Ghost.class);
            	int b = pacman.getCounterValue(Coin.class);
            	// This was the last ghost and no coins remain, so the ice cream appears at the
            	// spawner.
            	if(a == 0 && b == 0) {
            		Audio.play("advance4", null, 0.75, null, 0.9 + Math.random() * 0.2);
            		new IceCream(pacman.getIndividual(GhostSpawner.class).pos.clone());
            	}
            }
            else {
            	// Pacman killed
            	p.die();
            }
		}
	}
		
	@Override
	public void destroy() {
		super.destroy();
		// Keeps the ghost counter in step with the count in the constructor.
		pacman.modifyCounter(Ghost.class, -1);
	}
	
	/**
	 * Make the ghost killable and turn it around
	 */
	public void blue() {
		isBlue = true;
		texture = TextureLib.tex("cryingGhost");
		reverse();
		// Blue ghosts move to depth 1 and normal ghosts back to -2.
		setDepth(1);
	}
	
	/**
	 * Set the texture to the nice ghost and turn it around
	 */
	public void yellow() {
		isBlue = false;
		texture = TextureLib.tex("ghost");
		reverse();
		setDepth(-2);
	}

    Runnable skin;

	@Override
	public void render() {
	   if(skin == null) super.render();
       else skin.run();
	}
	
	/**
	 * Turn around and switch the side of the next turn
	 */
	private void reverse() {
		bias *= -1; 
		// Adding 2 in a ring of 4 gives the opposite direction.
		dir = (dir + 2) % 4;
		updateSpeed();
	}
}
