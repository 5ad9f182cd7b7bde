/*
 * Plays the drummer's escape as a timed camera sequence: the view tracks Bogus until 180 and snaps
 * to the drummer at 200. The drum drops at 230, the drummer turns and runs from 270, and at 450
 * the phase moves to VIDEO_GAME1.
 */
package mini.drum.scene;

import mini.drum.Drum;
import mini.drum.Phase;

import owg.util.euclidian.V3D;

public class EscapeScene extends Scene{

	public EscapeScene(){
		cam.speed.set(0, -.0001, .002);
	}
	
	@Override
	protected void stepImpl(int timer) {
		
		//camera looks at bogus, then at the drummer
		if(timer < 180) cam.lookat.accelerateTowards(new V3D(bogus.x, bogus.y - 4.5, bogus.z), 1.5);
		else if(timer >= 270) cam.lookat.accelerateTowards(new V3D(drummer.x, drummer.y - 4.5, drummer.z), 1.2);
		
		// Between 180 and 270 neither tracking call runs, so the look-at point set at 200 holds
		// until tracking of the drummer starts.
		if(timer == 180){
			cam.speed.set(V3D.ZERO.clone());
		}else if(timer == 200){
			cam.lookat.set(new V3D(drummer.x, drummer.y - 4.5, drummer.z));
			cam.speed.set(0, 0, -.001);
		}else if(timer == 230){
			cam.speed.set(V3D.ZERO.clone());
			drummer.dropDrum();
		}else if(timer == 270){
			cam.speed.set(0, -.0001, .02);
			drummer.angle = 3.14f;
			
			drummer.zspeed = 1.05;
			drummer.animate(drummer.RUN);
		}else if(timer == 450){
			cam.speed.set(V3D.ZERO.clone());
			Drum.me.setGamePhase(Phase.VIDEO_GAME1);
			destroy();
		}
	}

}
