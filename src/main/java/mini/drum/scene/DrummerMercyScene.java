/*
 * Plays the ending rant: each step eases the camera toward a point framing the drummer, and
 * messages come at fixed timer values. From step 1340, every step scatters a "You suck." message
 * at a random place and awards the grudge. At step 1600 the scene ends and the minigame is won by
 * throwing WinMinigameException.
 */
package mini.drum.scene;

import bogus.core.flow.WinMinigameException;

import mini.drum.DrumSpawner;
import mini.drum.MessageLook;
import mini.drum.Song;

import owg.util.Calc;

public class DrummerMercyScene extends Scene{

	@Override
	protected void stepImpl(int timer) {
		
		// Each axis closes a tenth of its gap; the camera sits at half the drummer's x while
		// looking at the drummer itself.
		cam.pos.x(Calc.approachDiv(cam.pos.x(), drummer.x / 2, 10));
		cam.pos.y(Calc.approachDiv(cam.pos.y(), -4, 10));
		cam.pos.z(Calc.approachDiv(cam.pos.z(), 15, 10));
		
		cam.lookat.x(Calc.approachDiv(cam.lookat.x(), drummer.x, 10));
		cam.lookat.y(Calc.approachDiv(cam.lookat.y(), -4, 10));
		
		if(timer == 0){
			play(message);
			hud.message("Enough!", MessageLook.YELLOW, 432, 80, 60);
		}else if(timer == 60 * 2){
			play(message);
			hud.permanentMessage("This is the worst day ever...", MessageLook.YELLOW, 432, 400);
		}else if(timer == 60 * 5){
			hud.clearPermanentMessages();
			play(message);
			hud.permanentMessage("Not only am I left " + Song.RUN.color + "penniless because\n#878787some asshole## doesn't want to pay the bill...##", MessageLook.YELLOW, 432, 400);
		}else if(timer == 60 * 9){
			hud.clearPermanentMessages();
			play(message);
			hud.permanentMessage("But then I am forced to chase after #878787said asshole##\nand " + Song.JUMP.color + "repeatedly hop## over " + Song.CONSTRUCTION.color + "stupid traffic cones##...", MessageLook.YELLOW, 432, 400);
		}else if(timer == 60 * 14 + 40){
			hud.clearPermanentMessages();
			play(message);
			hud.permanentMessage("Only to have #CE2934my former mentor## conspire\nwith #878787this freeloader## and " + Song.LULLABY.color + "ultimately cause me pain##...", MessageLook.YELLOW, 432, 400);
		}else if(timer == 60 * 20 + 40){
			hud.clearPermanentMessages();
			play(message);
			hud.message("You suck.", MessageLook.YELLOW, 432, 400, 60 * 2);
		}
		
		if(timer >= 60 * 22 + 20){
			play(smallMessage);
			// The random bounds are 864 by 486.
			hud.permanentMessage("You suck.", MessageLook.YELLOW, Calc.random(432 * 2), Calc.random(243 * 2));
			DrumSpawner.grudge.award();
		}
		
		if(timer == 60 * 26 + 40){
			// destroy comes first because the throw leaves the method.
			destroy();
			throw new WinMinigameException();
		}
	}

}
