/*
 * Scripts the lullaby lesson as a timeline keyed on exact timer values in an else-if chain, so
 * each cue runs once. Messages and random camera cuts lead to the setup at step 900, where the
 * song is unlocked, the HUD shows input without firing song events, and Bobuck is targeted. Bobuck
 * plays the song at 1020, and at 2420 input switches to REPEAT on Bogus before the scene ends.
 */
package mini.drum.scene;

import mini.drum.Drum;
import mini.drum.InputType;
import mini.drum.MessageLook;
import mini.drum.Song;
import mini.drum.SongPlayer;

import owg.util.Calc;
import owg.util.euclidian.V3D;

public class BobuckLessonScene extends Scene{

	@Override
	protected void stepImpl(int timer) {
		// Fades the white overlay by .0075 per step.
		if(hud.whiteOver > 0) hud.whiteOver -= .0075f;
		
		if(timer == 60 * 3){
			play(message);
			hud.permanentMessage("I have answered your call, #878787Bogus##.", MessageLook.BOBUCK, 432, 60);
		}else if(timer == 60 * 6){
			hud.clearPermanentMessages();
			play(message);
			hud.permanentMessage("It seems that #FF541CThe Drummer## must be stopped...", MessageLook.BOBUCK, 432, 60);
			
			randomCam();
		}else if(timer == 60 * 10){
			play(message);
			hud.permanentMessage("...And I will provide you\n" + Song.LULLABY.color + "the song that can bring him down##.", MessageLook.BOBUCK, 432, 60 * 7);
			
			randomCam();
		}else if(timer == 60 * 15){
			hud.clearPermanentMessages();
			hud.setDisplayIcons(false);
			
			Drum.me.availableSongs.add(Song.LULLABY);
			
			bobuck.angle = 1;
			bogus.angle = -3.8f;
			
			hud.setPerformSongEvents(false);
			hud.setInputType(InputType.DISPLAY_AS_HIT);
			hud.setTarget(bobuck);
			
			// Speed is zeroed before the camera is placed, so the drift set by randomCam stops.
			cam.speed.set(V3D.ZERO.clone());
			cam.pos.set(new V3D(18, -4.5, 0));
			cam.lookat.set(new V3D(0, -5.5, 0));
			
			play(message);
			hud.message(Calc.choose(
			"Listen to me, #878787Bogus##...",
			"Hear me, #878787Bogus##",
			"Listen!"
			) + "\nThis is " + Song.LULLABY.getColoredSong() 
					+ ".", MessageLook.BOBUCK, 432, 75, 370);
		}else if(timer == 60 * 17){
			hud.setMusicVolume(.05f);
			hud.setTarget(bobuck);
			new SongPlayer(Song.LULLABY, bobuck, null, 60, 3, 60);
		}else if(timer == 1270){
			play(message);
			hud.message(description, MessageLook.BOBUCK, 432, 75, 1150);
		}else if(timer == 2420){
			hud.setInputType(InputType.REPEAT);
			hud.setTarget(bogus);
			
			play(message);
			hud.permanentMessage("Now you try " + Song.LULLABY.getColoredSong() + "!", MessageLook.BOBUCK, 432, 105);
			
			destroy();
		}
	}
	
	/**
	 * Shown as a timed message at step 1270.
	 */
	private final String description = "If ever #FF541CThe Drummer## is in a place where it would be\n" + Song.LULLABY.color + "unsafe to fall asleep##. "
	+ "Just play " + Song.LULLABY.color + "this song##.";

	/**
	 * Places the camera on a circle in the x–z plane at a random angle up to 6.28 and a distance
	 * of 10 plus up to 16. Its y is -7 minus up to 8, and each axis gets a small random drift.
	 */
	private void randomCam(){
		double dir = Calc.random(6.28);
		double dist = 10 + Calc.random(16);
		
		cam.pos.set(Calc.dirX(dist, dir), -7 - Calc.random(8), Calc.dirY(dist, dir));
		cam.speed.set(Calc.rangedRandom(.01), Calc.rangedRandom(.01), Calc.rangedRandom(.01));
	}
}
