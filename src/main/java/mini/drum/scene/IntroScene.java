/*
 * Scripts the opening drum lesson as a timed sequence: the camera eases in, and messages introduce
 * the lesson and praise a former mentor. The drummer plays the Jump song at step 900, and at 1580
 * input switches to REPEAT on Bogus and the scene ends.
 */
package mini.drum.scene;

import mini.drum.InputType;
import mini.drum.MessageLook;
import mini.drum.Song;
import mini.drum.SongPlayer;

import owg.util.Calc;
import owg.util.euclidian.V3D;

public class IntroScene extends Scene{

	private final V3D goalPos = new V3D(432, 239, 14);
	/**
	 * Indexed by (timer - 460) / 20 at steps 460 to 520, which gives 0 to 3.
	 */
	private final String[] compliments = new String[]{
		"the best.",
		"the finest drummer.",
		"so great.",
		"#CE2934Charles Bobuck##."
	};
	
	@Override
	protected void stepImpl(int timer) {
		// Jumps from 120 to 179, skipping ahead to just before the 180 cue.
		if(timer == 120) setTimer(179);
		
		if(timer < 60 * 3){
			// Closes a twenty-fifth of the gap to goalPos each step.
			cam.pos.set(Calc.approachDiv(cam.pos, goalPos, 25));
		}
		
		if(timer == 60 * 3){
			play(message);
			hud.message("Alright #878787Bogus##, are you ready for your\n#FF2149weekly drum lesson##?", MessageLook.YELLOW, 60 * 10, 420, 180);
		}else if(timer == 60 * 3 * 2){
			play(message);
			hud.message("This week we will be focusing on\nsome compositions by my former mentor,\n#CE2934Charles Bobuck##.", MessageLook.YELLOW, 60 * 10, 100, 420);
			cam.lookat.set(426, 237, -14);
			cam.pos.set(426, 237, 0);
			cam.speed.set(0, 0, .005);
			bogus.setDrumVisible(true);
		}
		
		if(timer >= 460 && timer < 540 && timer % 20 == 0){
			play(smallMessage);
			// The fourth argument grows by 65 per line, from 200 to 395; the fifth shrinks by 20
			// per line, from 320 to 260.
			hud.message("He's " + compliments[(timer - 460) / 20], MessageLook.YELLOW, 60 * 10, 200 + (timer - 460) * 3.25, 320 - (timer - 460));
		}
		
		if(timer == 780){
			cam.speed.set(V3D.ZERO.clone());
			cam.pos.set(new V3D(432, 238.5, 14));
			cam.lookat.set(new V3D(432, 238.5, 0));
			
			play(message);
			hud.message("Now listen closely...\nThis is the " + Song.JUMP.getColoredSong() + ".", MessageLook.YELLOW, 432, 75, 370);
		}
		else if(timer == 60 * 15){
			hud.setMusicVolume(.05f);
			hud.setTarget(drummer);
			// Playback starts only after hud.setTarget points at the drummer.
			new SongPlayer(Song.JUMP, drummer, null, 20, 3, 60);
		}else if(timer == 1150){
			play(message);
			hud.message("If you ever see an obstacle that\nshould be " + Song.JUMP.color + "jumped over##... Just play " + Song.JUMP.color + "this song##.", MessageLook.YELLOW, 432, 75, 430);
		}
		
		else if(timer == 1580){
			hud.setInputType(InputType.REPEAT);
			hud.setTarget(bogus);
			
			play(message);
			hud.permanentMessage("Now you try the " + Song.JUMP.getColoredSong() + "!", MessageLook.YELLOW, 432, 105);
			
			destroy();
		}
	}
	
}
