/*
 * Sends Bobuck away: the constructor restores free input aimed at Bogus with icons shown. One
 * message appears at step 60 while the white overlay builds, and at step 360 the phase moves to
 * FINAL and the scene ends.
 */
package mini.drum.scene;

import fenlanix.deprecated.Sound;

import mini.drum.Drum;
import mini.drum.InputType;
import mini.drum.MessageLook;
import mini.drum.Phase;

public class BobuckLeaveScene extends Scene{

	public BobuckLeaveScene(){
		
		hud.setInputType(InputType.FREE);
		hud.setTarget(bogus);
		hud.setDisplayIcons(true);
		hud.clearPermanentMessages();
		
		Sound.play("bobuck appears");
	}
	
	@Override
	protected void stepImpl(int timer) {
		if(timer == 60){
			play(message);
			hud.permanentMessage("You can do this, #878787Bogus##!\nI believe in you! You are a fabulous drummer!", MessageLook.BOBUCK, 432, 50);
		}
		
		if(timer >= 0) hud.whiteOver += .005f;
		if(timer == 60 * 6){
			Drum.me.setGamePhase(Phase.FINAL);
			destroy();
		}
	}

}
