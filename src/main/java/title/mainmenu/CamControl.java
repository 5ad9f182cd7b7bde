/*
 * Drives the title scene's camera and weather. The constructor starts looping rain audio, sets the
 * grey fog and places the camera, then re-runs updateCamera every roughly 360 to 540 steps.
 * updateCamera cycles through the stored start shot followed by three random shots near the scene,
 * and gives each shot a small random drift. lightning flashes the fog white and fades it back
 * through a lighter grey, then schedules the next strike, so a single outside call keeps storms
 * recurring for as long as the entity lives.
 */
package title.mainmenu;

import audio.Audio;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sound;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.opengl.ColorF;
import owg.util.opengl.ObjModel;

public class CamControl extends MinEntity{
	/**
	 * Starting far above 3 makes the constructor's first updateCamera take the start-shot branch,
	 * which never reads mm.s, so it works before the scene has been created.
	 */
	private int count = 10000;
	private final MainMenu mm;
	
	public CamControl(MainMenu mm){
		super(HMinigame.me.list, new V2D(0,0));
		this.mm = mm;
		Audio.loop("rain", null, 1, null, 1);
		
		fog();
		updateCamera();
		
		repeatAlarm(()->{
			return 360 + (int) Calc.random(180);
		}, ()->{
			updateCamera();
		});
	}
	
	private void fog2(){
		ColorF c = new ColorF(.875f,.875f,.875f,1);
		mm.camera.clearColor = c;
		BogusCore.egl.setFog(c, 2, 16);
	}
	
	private void fog(){
		ColorF c = new ColorF(.667f,.667f,.667f,1);
		mm.camera.clearColor = c;
		BogusCore.egl.setFog(c, 2, 16);
	}
	
	/**
	 * Schedules the next strike 720 to roughly 900 steps later; lightning calls this again, so
	 * strikes repeat indefinitely.
	 */
	private void prepareLightning(){
		alarm(720 + (int)Calc.random(180), ()->{
			lightning();
		});
	}
	
	public void lightning(){
		mm.camera.clearColor = ColorF.WHITE;
		BogusCore.egl.setFog(ColorF.WHITE, 6, 24);
		alarm(4, ()->{
			fog2();
		});
		alarm(8, ()->{
			fog();
		});
		alarm(30, ()->{
			prepareLightning();
		});	
		Sound.playPitched("thunder");
	}
	
	private void updateCamera(){
		count++;
		V3D pos, at;
		
		// Shot cycle: count values 1, 2 and 3 give random shots, and 4 falls through to the start
		// shot and resets count to 0.
		if (count <= 3){
			double dir = Calc.random(6.28);
			double len = 1 + Calc.random(3);
			pos = new V3D(Calc.dirX(len, dir), Calc.dirY(len, dir), 0);
			
			ObjModel model = mm.s.getModel();
			MatrixStack transform = mm.s.getTransform();
			
			float[] vertices = model.getVertices();
			float[] normals = model.getNormals();
			float[] tmp = new float[3];
			double minZ = 4;
			
			// Camera height follows the scene's upward-facing vertices (normal z above .7) within
			// 12 units horizontally. Each pulls minZ toward its z by weight 1/max(1, 4d): at d=1 a
			// vertex with z 0 moves minZ from 4 to 3, and one within .25 replaces it outright.
			// Vertices and normals are read at the same index i.
			for (int i=0; i<normals.length; i+=3){
				if (normals[i+2] > .7){
					System.arraycopy(vertices, i, tmp, 0, 3);
					transform.transform(tmp);
					
					double d = Calc.dist(tmp[0], tmp[1], pos.x(), pos.y());
					if (d < 12){
						double w = 1/Math.max(1, d * 4);
						minZ = minZ*(1-w) + tmp[2]*w;
					}
				}
			}
			
			pos.z(minZ*3 + .7);
			
			dir = Calc.random(6.28);
			len = 4 + Calc.random(3);
			// The look-at point lies 4 to 7 units from the origin in a random direction, at a
			// height between .25 and .75.
			at = new V3D(Calc.dirX(len, dir), Calc.dirY(len, dir), .25+Calc.random(.5));
		} else {
			pos = MainMenu.startPos;
			at = MainMenu.startAt;
			count = 0;
		}
		
		mm.camera.pos.set(pos);
		mm.camera.lookat.set(at);
		mm.camera.speed.set(generateSpeed(.0005));
		mm.camera.lookatSpeed.set(generateSpeed(.0005));
	}
	
	private V3D generateSpeed(double multiplier){
		// Random direction, scaled to length multiplier.
		return new V3D(Calc.rangedRandom(1), Calc.rangedRandom(1), Calc.rangedRandom(1)).normalize().multiply(multiplier);
	}
}
