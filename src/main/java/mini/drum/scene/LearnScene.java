/*
 * Runs a timed lesson: a praise message, then the drummer names the song, plays it through a
 * SongPlayer, explains it, and finally hands input to the player in repeat mode. The constructor
 * starts the shared timer at -400, so every action is tied to a fixed timer value from -390 to
 * 870. At 870 the scene destroys itself, and the REPEAT input and permanent message outlive it.
 */
package mini.drum.scene;

import mini.drum.Drum;
import mini.drum.InputType;
import mini.drum.MessageLook;
import mini.drum.Song;
import mini.drum.SongPlayer;

import owg.util.Calc;
import owg.util.euclidian.V3D;

/**
 * Scene where the drummer plays an example song and the player is then asked to repeat it.
 */
public class LearnScene extends Scene {
	
	/**
	 * The song being taught; it chooses the description text and is added to the available songs
	 * at timer 0.
	 */
	private final Song toLearn;
	
	public LearnScene(Song toLearn) {
		this.toLearn = toLearn; 
		hud.clearPermanentMessages();
		hud.setInputType(InputType.DISPLAY_AS_HIT);
		hud.setTarget(null);
		// Starting at -400 gives a lead-in. The praise appears at -390, and its duration of -timer
		// (390) makes it last exactly until timer 0, when the next message replaces it.
		setTimer(-400);
		hud.setMusicVolume(1.0f);
	}
	
	@Override
	protected void stepImpl(int timer) {
		if (timer == -390) {
			hud.setDisplayIcons(true);
			double dir = Calc.random(6.28);
			cam.pos.set(new V3D(432d + Calc.dirX(14, dir), 237d, Calc.dirY(14, dir)));
			cam.speed.set(Calc.rangedRandom(.002), Calc.rangedRandom(.002), Calc.rangedRandom(.002));
			play(message);
			hud.message(Calc.choose("Great", "Exceptional", "Good", "Nice", "Impressive") + 
				   	    Calc.choose("", " work", " job") + "! Your " + 
					    Calc.choose("posture", "rhythm", "confidence", "coordination") + " is " + 
					    Calc.choose("remarkable", "commendable", "exemplary", "laudable") + "!\n" + 
					    Calc.choose("Keep up", "Maintain", "Continue with") + " this level of work and one day\nyou could be a " +
					    Calc.choose("drummer", "percussionist") + " of " + 
					    Calc.choose("my own", "#CE2934Bobuck##'s") + " " + 
					    Calc.choose("stature", "acclaim", "prestige", "caliber") + "!", MessageLook.YELLOW, 432, 80, -timer);
		}
		else if (timer == 0) {
			hud.setDisplayIcons(false);
			// The song is made available at timer 0, before the drummer demonstrates it at 120.
			Drum.me.availableSongs.add(toLearn);
			hud.setTarget(drummer);
			cam.speed.set(V3D.ZERO.clone());
			cam.pos.set(new V3D(432d, 238.5d, 14d));
			cam.lookat.set(new V3D(432d, 238.5d, 0d));
			play(message);
			hud.message(Calc.choose("Pay attention, #878787Bogus##...", "Now listen, #878787Bogus##!", "Listen up!", "Great job. Now...") + "\nThis is the " + toLearn.getColoredSong() + ".", MessageLook.YELLOW, 432, 75, 370);
		}
		else if (timer == 120) {
			// Music drops to 0.05 while the SongPlayer started below plays the song on the
			// drummer.
			hud.setMusicVolume(.05f);
			hud.setTarget(drummer);
			new SongPlayer(toLearn, drummer, null, 20, 3, 60);
		}
		else if (timer == 370) {
			play(message);
			// This message lasts 500 steps, so it ends exactly at 870 when the player's turn
			// starts.
			hud.message(getDescription() + " Just play " + toLearn.color + "this song##.", MessageLook.YELLOW, 432, 75, 500);
		}
		else if (timer == 870) {
			hud.setInputType(InputType.REPEAT);
			hud.setTarget(bogus);
			play(message);
			hud.permanentMessage("Now you try the " + toLearn.getColoredSong() + "!",  MessageLook.YELLOW, 432, 105);
			destroy();
		}
	}
	
	private String getDescription() {
		// Only CONSTRUCTION gets its own text; any other song, not just RUN, gets the run-away
		// description.
		if (toLearn == Song.CONSTRUCTION) {
			return "If you are ever fleeing from a person who\nis attempting to collect on your debts and\n" +
				   Song.CONSTRUCTION.color + "road construction## would serve as a decent\n" +
				   "obstacle...";
		}
		else {
			return "If a person is attempting to charge\nyou an " + Song.RUN.color + "exorbitant amount of money## for\n" +
			       "drumming lessons and it is in your best\ninterest to " + Song.RUN.color + "run away##...";
		}
	}

}
