/*
 * Runs chase dialogue on a timer and ends through the phase listener registered in the
 * constructor: any phase change clears all messages and destroys the scene. Three drummer yells
 * come on a 400-step cycle. After them a price counter kept in cents rises and is shown as
 * dollars, while the player's reminders appear at fixed times.
 */
package mini.drum.scene;

import mini.drum.Drum;
import mini.drum.MessageLook;
import mini.drum.Phase;
import mini.drum.PhaseListener;
import mini.drum.Song;

import owg.util.Calc;

/**
 * Scene played during the chase: the drummer yells about his growing fees and the price
 * keeps rising, while Bogus reminds himself of the song that could slow his pursuer down.
 * Ends as soon as the game phase changes.
 */
public class PreTrafficScene extends Scene implements PhaseListener {
	
	public PreTrafficScene() {
		Drum.me.addPhaseListener(this);
	}
	
	@Override
	public boolean phaseChanged(Phase newPhase) {
		hud.clearAllMessages();
		destroy();
		return true;
	}
	
	private final String[] drummerYell = {
		"I'm going to add a $25.00\nChase-You-Down fee for this!",
		"Okay now I am sweating!\nYou already know my Sweats-a-Lot\nfee runs at a cool $34.99!",
		"Your total bill is\nlooking like $1776.69!"
	};

	private boolean increment = false;
	private int yellAt = 0;
	/**
	 * Price in cents, so 177669 reads as $1776.69, matching the last yell.
	 */
	private int price = 177669;
	
	@Override
	protected void stepImpl(int timer) {
		// While bogus is dead nothing is shown, but Scene.step still advances the timer, so missed
		// timer values are skipped rather than delayed.
		if (bogus.isDead()) {
			return;
		}
	    if (timer == 60) {
	    	play(message);
	    	hud.message("Haha! Without my drums, I'm\nfaster than you, #878787Bogus##!", MessageLook.YELLOW, 600, 240, 180);
	    }
	    else if (timer == 230) { 
	    	play(smallMessage);
	    	hud.message("(He's gaining on me!!!)", MessageLook.BOGUS, 500, 250, 120);
	    }
	    else if (timer == 340) { 
	    	play(smallMessage);
	    	hud.message("(Didn't I learn a song that\ncould " + Song.CONSTRUCTION.color + "slow him down##?)", MessageLook.BOGUS, 500, 240, 240);
	    }
	    
	    // Fires at 600, 1000 and 1400; the third yell sets increment, and after that this branch
	    // never runs again.
	    if (!increment && timer > 400 && (timer - 400 - 200) % 400 == 0) {
	    	play(message);
	    	hud.message(drummerYell[yellAt], MessageLook.YELLOW, 580 + Calc.rangedRandom(20), 220 + Calc.rangedRandom(20), 310);
	    	if (yellAt == 1) {
	    		drummer.setSweating(true);
	    	}
	    	yellAt++;
	    	if (yellAt >= drummerYell.length) {
	    		increment = true;
	    	}
	    }
	    // Fires first at 1620, then every 60 steps. For example, 177669 + 299 = 177968 shows as
	    // $1779.68!, and a remainder under 10 gets a leading zero, so 5 cents reads .05.
	    if (increment && timer % 60 == 0 && timer > 1600) {
	    	price += 299;
	    	play(smallMessage);
	    	hud.message("$" + (price / 100) + "." + (price % 100 < 10 ? "0" : "") + (price % 100) + "!", MessageLook.YELLOW, 580 + Calc.rangedRandom(20), 260 + Calc.rangedRandom(10), 70);
	    }
	    if (timer == 2000) {
	    	bogus.setSweating(true);
	    	play(smallMessage);
	    	hud.message("(Sweet Jesus!!!\nHow does " + Song.CONSTRUCTION.color + "that song## go?!)", MessageLook.BOGUS, 500, 180, 200);
	    }
	}

}
