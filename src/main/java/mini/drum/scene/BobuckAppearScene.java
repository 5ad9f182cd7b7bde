/*
 * Plays the transition into the lesson: music starts on construction, and each step rolls the
 * camera's up vector and pulls the camera toward a fixed point. The pull speed decays each step
 * while the white overlay rises. Once the overlay reaches 1, the scene ends and the phase moves to
 * BOBUCK_LESSON.
 */
package mini.drum.scene;

import audio.Audio;

import mini.drum.Drum;
import mini.drum.Phase;

import owg.util.Calc;
import owg.util.euclidian.V3D;

public class BobuckAppearScene extends Scene{

	public BobuckAppearScene(){
		Audio.playMusic(0, 0, 1, new String[]{"country boy.ogg"});
	}
	
	private float count = (float) Math.PI / 2;
	private double subtract = 0, superSpd = .2;
	private final V3D lookat = new V3D(432, 425.36, 0), pos = new V3D(432, 425.36, 2.8);
	
	private final float mult = .75f;
	@Override
	protected void stepImpl(int timer) {
		count += .0075;
		cam.up.set(new V3D(Calc.dirX(1, count), Calc.dirY(1, count), 0));
		
		// The speed starts at .2 + .11 * .75 = .2825; the superSpd burst shrinks by a tenth each
		// step while subtract slowly lowers the base.
		double spd = superSpd + (.11 - subtract) * mult;
		superSpd *= .9;
		
		cam.lookat.accelerateTowards(lookat, spd);
		cam.pos.accelerateTowards(pos, spd);
		
		subtract += .0001;
		// At this rate, climbing from 0 to 1 takes 314 steps.
		hud.whiteOver += .0031875002f;
		
		if(hud.whiteOver >= 1){
			destroy();
			Drum.me.setGamePhase(Phase.BOBUCK_LESSON);
		}
	}

}
