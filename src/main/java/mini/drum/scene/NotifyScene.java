/*
 * Scripts the drummer's payment demand as a timeline keyed to the shared timer. The timer starts
 * at -270, so the first message comes 270 steps after construction. Fixed timer values move the
 * camera, play sounds and music, and show messages; from 2190 the player gets free input. Two
 * repeating schedules then feed drummer lines and player hints from fixed arrays. Every step,
 * whatever the timer, the game phase is checked; RUNNING_OUT clears messages, destroys this scene
 * and starts an EscapeScene.
 */
package mini.drum.scene;

import audio.Audio;
import audio.Clip;

import mini.drum.Drum;
import mini.drum.InputType;
import mini.drum.MessageLook;
import mini.drum.Phase;
import mini.drum.Song;

import owg.util.Calc;
import owg.util.euclidian.V3D;

/**
 * Scene where the drummer praises the session and then demands payment for his lessons.
 * Hands over to the escape scene once the game phase switches to running out.
 */
public class NotifyScene extends Scene {
	
	public NotifyScene() {
		hud.clearPermanentMessages();
		hud.setInputType(InputType.DISPLAY_AS_HIT);
		hud.setTarget(null);
		hud.setMusicVolume(.5f);
		Audio.getClip("clap").play();
		// 270 - 540 is -270, so the clap played here is followed by 270 quiet steps before the
		// first message.
		setTimer(270 - 540);
	}
	
	@Override
	protected void stepImpl(int timer) {
		if (timer == 0) {
			randomizeLocation();
			play(message);
			hud.message("Wow! What a great session!\nGreat work today, #878787Bogus##!", MessageLook.YELLOW, 432, 60, 180);
		}
		else if (timer == 270) {
			cam.lookat.set(432d, 237d, -14d);
			cam.pos.set(432d, 237d, 14d);
			cam.speed.set(new V3D(0d, -.002d, 0d));
		}
		else if (timer == 510) {
			Audio.stopMusic(10);
			Clip c = Audio.getClip("drama");
			c.setPosition(null, .8);
			play(c);
			hud.message("...I would like to point out\nthat I have yet to receive any\n#47CD5Dpayment for my tutoring##.", MessageLook.YELLOW, 432, 78, 360);
			bogus.setSweating(true);
		}
		else if (timer == 870) {
			cam.lookat.set(432d, 236d, -8d);
			cam.pos.set(435d, 235d, 8d);
			cam.speed.set(-.008d, 0d, 0d);
			play(message);
			hud.message("Now, you know that my lessons\nrun at a fair #47CD5D$349.99 per session##.\nI have even offered my fabulous\n#47CD5Dlow-interest payment plans##!", MessageLook.YELLOW, 432, 96, 480);
			Audio.musicVolume = .05f;
			hud.setMusicVolume(.35f);
			Audio.playMusic(1, 0, 1d, "payment-intro.ogg", "payment-loop.ogg");
		}
		else if (timer == 1350) {
			randomizeLocation();
			cam.speed.set(.0008d, .0005d, 0d);
			hud.setMusicVolume(.55f);
			play(message);
			hud.message("After #47CD5Dfour lessons## and a #47CD5D25% late fee charged to## the\nfirst #47CD5Dtwo late payments##, your #47CD5Dpayable balance is $1574.96##.\nIncluding the mandated #47CD5Dsales tax of 9%## on all goods and\nservices, we derive the #47CD5Dtotal balance of $1716.70##.", MessageLook.YELLOW, 432, 114, 720);
		}
		else if (timer == 2070) {
			cam.lookat.set(432d, 239d, -14d);
			cam.pos.set(432d, 239d, 14d);
			cam.speed.set(0, 0, 0);
			hud.setMusicVolume(.85f);
			play(message);
			hud.message("I accept checks.", MessageLook.YELLOW, 700, 80, 120);
		}
		else if (timer == 2190) {
			hud.setDisplayIcons(true);
			hud.setInputType(InputType.FREE);
			hud.setTarget(bogus);
			// From here the player has free input and song events are performed; the repeating
			// messages below only begin after this point.
			hud.setPerformSongEvents(true);
		}
		
		// The first drummer line lands at 2340, the first multiple of 180 not below 2220, then one
		// comes every 180 steps. Each lasts 190 steps, so consecutive lines overlap briefly.
		if (timer >= 2220 && timer % 180 == 0) {
			play(smallMessage);
			hud.message(getMessage(), MessageLook.YELLOW, 680 + Calc.rangedRandom(20), 80 + Calc.rangedRandom(30), 190);
		}
		// The first hint comes at 2800, because 2450 is below 2460; then one comes every 350
		// steps.
		if (timer >= 2460 && timer % 350 == 0) {
			play(smallMessage);
			hud.message(getHint(), MessageLook.BOGUS, 220 + Calc.rangedRandom(20), 380 + Calc.random(30), 250);
		}
		// Switch to the escape once the game phase changes to running out
		if (Drum.me.getGamePhase() == Phase.RUNNING_OUT) {
			// This check runs after the scheduled actions, so anything shown on this same step is
			// cleared as well. It also runs during the negative lead-in, before timer 0.
			hud.clearAllMessages();
			destroy();
			new EscapeScene();
		}
	}
	
	private final int adjusted = -90;
	
	private String getHint() {
		// hintAt starts at -1, so the first call returns index 0, and the hints then alternate
		// between the two entries indefinitely.
		hintAt++;
		hintAt %= hintMessages.length;
		return hintMessages[hintAt];
	}
	
	private String getMessage() {
		// messageAt starts at -1, so the first call returns the first line.
		messageAt++;
		if (messageAt < endingMessages.length) {
			return endingMessages[messageAt];
		}
		// End of the script
		else {
			// Past the last entry every call returns PADDED_DOTS, so the drummer keeps showing
			// dots instead of running off the array.
			return PADDED_DOTS;
		}
	}
	
	private int messageAt = -1;
	private int hintAt = -1;
	private final String PADDED_DOTS = "   ...   ";
	private final String[] hintMessages = { "(Aw jeez, which song helped me\n" +
											Song.RUN.color + "escape my financial obligations##?)",
										    "(I can't remember which song\n" + 
										    Song.RUN.color + "got me out of financial problems##...)"
										  };
	/**
	 * Shown in order, one per 180-step tick; the PADDED_DOTS entries act as pauses between spoken
	 * lines.
	 */
	private final String[] endingMessages = {
			"Feel free to take your time.",
			PADDED_DOTS,
			"I presume that you will be\ntaking your checkbook out any second now.",
			PADDED_DOTS,
			"Go ahead and get that wallet out.",
			"When you do start to fill out that\ncheck, make sure to make it out to\n" +
			"capital-T \"The Drummer\".",
			PADDED_DOTS,
			PADDED_DOTS,
			"Any second now, I'm sure.",
			PADDED_DOTS,
			"If it's of any convenience,\n" +
			"I also accept credit cards.",
			PADDED_DOTS,
			"However, I do not accept cash.\nFilthy stuff.",
			PADDED_DOTS,
			PADDED_DOTS,
			"So yeah, if you could just\npay using one of those methods...\npreferably now...",
			PADDED_DOTS,
			"That... would be... great...",
	};
	
	/**
	 * Puts the camera 14 units from x 432, z 0 in a random direction of up to 6.28 radians at
	 * height 237, with a small random drift on each axis.
	 */
	private void randomizeLocation() {
		double dir = Calc.random(6.28);
		cam.pos.set(new V3D(432d + Calc.dirX(14, dir), 237d, Calc.dirY(14, dir)));
		cam.speed.set(Calc.rangedRandom(.002)	, Calc.rangedRandom(.002), Calc.rangedRandom(.002));
	}

}
