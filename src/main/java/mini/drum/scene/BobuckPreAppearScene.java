/*
 * Builds up to Bobuck's arrival: at step 60 the music fades, the HUD shakes and a sound plays. At
 * step 180 the road is emptied and a Bobuck is spawned moving at .25 before the scene ends.
 */
package mini.drum.scene;

import audio.Audio;

import fenlanix.deprecated.Sound;

import mini.drum.Bobuck;
import mini.drum.Drum;

public class BobuckPreAppearScene extends Scene{

	@Override
	protected void stepImpl(int timer) {
		if(timer == 60){
			Audio.stopMusic(20);
			hud.setBobuckShake(true);
			Sound.play("bobuck appears");
		}
		
		if(timer == 120 + 60){
			road.clearModels();
			Drum.me.bobuck = new Bobuck(390, 432.5);
			Drum.me.bobuck.hspeed = .25;
			destroy();
		}
	}
	
}
