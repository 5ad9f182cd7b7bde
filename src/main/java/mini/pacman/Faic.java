/*
 * Plays the level-complete sequence after the ice cream is eaten. It stops the music and shows a
 * face that starts at y = -128 and is pulled toward its start position while shaking. It holds a
 * Faic key on the Pacman instance for as long as it exists. Alarm 0 enlarges the face after 39
 * steps; if the spawner names no next level, it also switches to frame 1, which makes step spew
 * particles, and calls award on the 2D or 3D win. Alarm 1 fires 31 steps later and either throws
 * WinMinigameException or loads the next level's map.
 */
package mini.pacman;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.flow.WinMinigameException;

import mini.owg.EphemeralOwgEntity2D;
import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.Armature;
import owg.util.opengl.ObjModel;
import owg.util.opengl.TextureLib;

import world.Global;

/**
 * Win screen shown
 */
public class Faic extends OwgEntity2D implements Ephemeral {
	final Pacman pacman;
	final String nextLevel;
	final GhostSpawner spawner;
	/**
	 * Target that pos is pulled toward every step; the entity itself starts at the same x but at y
	 * = -128.
	 */
	final V2D startPos;
	final Runnable skin;
	
	public Faic(V2D pos) {
		super(pos.clone().y(-128), -10, 2);
		Audio.stopMusic(0);
		Audio.play("advance10", null, 0.75, null, 1d);
		startPos = pos.clone();
		pacman = Pacman.instance(Pacman.class);
		spawner = pacman.getIndividual(GhostSpawner.class);
		nextLevel = spawner.nextLevel.get();
		texture = TextureLib.tex("faic");
		imageSpeed = 0;
		orientation = Compass.CENTER;
		xScale = 2;
		yScale = 2;
		// Alarm 1 is armed only from alarm 0, so the sequence always lasts 39 + 31 steps.
		alarm[0] = 39;
		pacman.addKey(Faic.class);
		
		if (pacman.threeDee) {
			skin = new Runnable() {
				Armature arm = Armature.get(Global.contentRelative("3d/pacman.bvh"));
				ObjModel model = ObjModel.get(BogusCore.egl, Global.contentRelative("3d/pacman.obj"), arm, null);
				{
					model.setMtlSetup(pacman.mtlSetup);
				}
				public void run() {
					if(arm != null) {
						// imageIndex 0 selects armature frame 7, and 1 selects frame 9.
						arm.computeFrame((int)(7 + 2 * imageIndex), 1, false);
						model.updateToArmature();
					}
					final float scale = 80;				
					MatrixStack m = BogusCore.egl.modelviewMatrix();
					m.push();
					m.translated(pos.x(), pos.y(), pos.z());
					m.translatef(0, 48, 64);
					m.scalef(scale * xScale, scale * yScale, 1);
					m.rotatef((float)Math.PI / 2, 1, 0, 0);				
					model.render();
					m.pop();
				}
			};
		}
		else skin = null;
	}
	
	@Override
	public void destroy() {
		super.destroy();
		pacman.removeKey(Faic.class);
	}
	
	@Override
	protected void alarmTriggered(int index) {
		if (index == 0) {			
			alarm[1] = 31;
			// Face width grows with the level; for example, levelIndex 2 gives xScale 10 against a
			// fixed yScale of 8.
			xScale = 8 + spawner.levelIndex.get().intValue();
			yScale = 8;
			if (nextLevel.isEmpty()) {
				imageIndex = 1;
				
				Audio.play("hurl", null, 1d, null, 1.1);
				Audio.stop("advance10");
				if (!pacman.threeDee) {
					new EphemeralOwgEntity2D(pos, -12) { {
						xScale = Faic.this.xScale;
						yScale = Faic.this.yScale;
						texture = Faic.this.texture;
						orientation = Compass.CENTER;
						imageSpeed = 0;
						imageIndex = 2;
					}};
					
					PacmanSpawner.win.award();
				}
				else {
					PacmanHDSpawner.hdWin.award();
				}
			}
		}
		else if (index == 1) {
			if (nextLevel.isEmpty()) {
				Audio.stop("hurl");
				throw new WinMinigameException();
			}
			else {
				String map = "levels/" + nextLevel + ".dat";
				System.out.println("Go to " + map);
				pacman.editor.gotoMap(Global.contentRelative(map));
			}
		}
	}
	
	@Override
	public void step() {
		// While frame 1 shows, one particle spawns per step, spread ±10 × xScale around the face
		// (±100 for xScale 10).
		if (imageIndex == 1)
		new EphemeralOwgEntity2D(pos.clone().add(xScale * (Math.random() - 0.5) * 20, 0),
			-11) { { // Instance initializer
				speed.set(0, 16);
				String n = Calc.choose(new String[] {
						Faic.this.pacman.threeDee ? "3dIceCream" : "iceCream",
						"blood", "pellet"
				});
				texture = TextureLib.tex(n);
				xScale = Faic.this.xScale * 16f / texture.width;
				yScale = Faic.this.yScale * 16f / texture.height;
				imageSpeed = 0;
				imageIndex = (float)(Math.random() * texture.length);
			}
			@Override
			public void render() {
				if(Faic.this.pacman.threeDee) {
					BogusCore.egl.modelviewMatrix().push();
					BogusCore.egl.modelviewMatrix().translated(0, 0, 64);
				}
				super.render();
				if(Faic.this.pacman.threeDee) {
					BogusCore.egl.modelviewMatrix().pop();
				}
			}
		};
		// Pulls pos toward startPos with weight 0.5, then adds a random offset of up to 2 ×
		// xScale, so the shake widens once alarm 0 enlarges the face.
		pos.makeAverage(startPos, 0.5).add(V2D.unitRandom(), Math.random() * xScale * 2);
		super.step();
	}
	
	@Override
	public void render() {
		if(skin != null) skin.run();
		else super.render();
	}
}
