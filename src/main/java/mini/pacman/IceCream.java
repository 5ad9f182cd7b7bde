/*
 * Level-end pickup. On creation it stops the music, destroys the registered Pellet if there is
 * one, starts a wind loop and sparkles a star particle every 5 steps. Each step it checks its
 * distance to BogusMan; within 16 units, both it and BogusMan are destroyed and a Faic is created
 * near the screen centre. The wind loop is stopped in destroy, so it ends with the pickup.
 */
package mini.pacman;

import audio.Audio;

import bogus.core.BogusCore;

import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ObjModel;
import owg.util.opengl.TextureLib;

import world.Global;

/**
 * Spawned once there are no ghosts and no coins left.
 * 
 * When the pacman picks it up, the Faic is shown.
 */
public class IceCream extends OwgEntity2D implements Ephemeral {

	public final Pacman pacman;
	Runnable skin;
	float windy = 0;
	
	public IceCream(V2D pos) {
		super(pos, 10, 1);
		Audio.stopMusic(0);
		texture = TextureLib.tex("iceCream");
		pacman = Pacman.instance(Pacman.class);
		orientation = Compass.NORTHWEST;
		xScale = 2;
		yScale = 2;
		alarm[0] = 5;
		Pellet p = pacman.getIndividual(Pellet.class);
		if(p != null) {
			p.destroy();
		}
		Audio.loop("wind1", null, 0d, null, 0.5d);
		
		if (pacman.threeDee) {
			skin = new Runnable() {
				ObjModel model = ObjModel.get(BogusCore.egl, Global.contentRelative("3d/iceCream.obj"), null, null);
				public void run() {
					// Wobbles ±π/18 about x with a period of 60 sixtystage units, and ±π/18 about
					// y with a period of 132 steps.
					Pacman.renderModelInCell(null, model, 1, 56, 0, pos,
							Rotation.x((float)Math.PI / 2 
									+ (float)(Math.PI / 18) * Calc.fastSin(pacman.sixtystage 
									* (float)Math.PI / 30f)),
							Rotation.y((float)(Math.PI / 18) * Calc.fastCos((float)(pacman.currentStep % 132) 
									* (float)Math.PI / 66f)));
				}
				
			};
		}
		else skin = null;
	}
	
	@Override
	protected void alarmTriggered(int index) {
		if(index == 0) {
			new SpriteParticle(pos.clone().add(Math.random()*getWidth(), Math.random()*getHeight()), 
					getDepth()-1, "star");
			// Re-arming keeps stars spawning every 5 steps until the pickup is destroyed.
			alarm[0] = 5;
		}
	}
	
	@Override
	public void destroy() {
		super.destroy();
		Audio.stop("wind1");
	}
	
	@Override
	public void step() {
		super.step();
		BogusMan p = pacman.getIndividual(BogusMan.class);
		if(p != null && p.pos.distance(pos) < 16) {
            	// Pacman eats it
            	destroy();
            	p.destroy();
            	new Faic(new V2D(pacman.width() / 2, pacman.height() / 2 - 40));
            }
		// windy reaches 1 after 300 steps, so the value passed for the wind loop rises to at most
		// 0.25.
		windy = Math.min(1, windy + 1f / 300);
		Audio.position("wind1", null, windy / 4);
	}
	
	@Override
	public void render() {
		if(skin == null) super.render();
		else skin.run();
	}
}
