/*
 * Stages the construction-cone interruption. The constructor halts both characters and their
 * animation, zeroes the goal speed, fades the music, loops the construction clip, and spawns a
 * cone and a sign that rise at their own speeds. Each step eases the characters toward fixed x
 * positions while messages play. At step 240 the props are handed to the road and follow its
 * speed, and at 360 motion resumes and VIDEO_GAME2 becomes both the restart and the current phase.
 */
package mini.drum.scene;

import audio.Audio;
import audio.Clip;

import mini.drum.CollidingEntity;
import mini.drum.Cone;
import mini.drum.Drum;
import mini.drum.MessageLook;
import mini.drum.Phase;
import mini.drum.Sign;
import mini.drum.Song;

import owg.util.Calc;
import owg.util.euclidian.V3D;

public class ConeAppearScene extends Scene{

	public static final double BOGUS_X = 444, DRUMMER_X = 453;
	
	private final Clip construction = Audio.getClip("construction");
	private Cone c;
	private CollidingEntity sign;
	private final int frames = 60 * 4;
	
	public ConeAppearScene(){
		drummer.hspeed = 0;
		bogus.hspeed = 0;
		Audio.stopMusic(120);
		
		construction.setLooping(true);
		construction.play();
		hud.setGoalSpeedMultiplier(0);
		bogus.animator.setSpeed(0);
		drummer.animator.setSpeed(0);
		
		// The cone rises .75 / 60 = .0125 per step and the sign .65 / 12, about .054.
		c = new Cone(new V3D(410, 435.5, 0), new V3D(0, -1 * .75 / 60, 0));
		sign = new Sign(new V3D(432, 445.5, -6));
		sign.spd.set(new V3D(0, -1 * .65 / 12, 0));
		sign.setMatchRoadSpeed(false);
	}
	
	@Override
	protected void stepImpl(int timer) {
		// Each step closes a twentieth of the remaining gap.
		bogus.x = Calc.approachDiv(bogus.x, BOGUS_X, 20);
		drummer.x = Calc.approachDiv(drummer.x, DRUMMER_X, 20);
		
		if(timer == 3){
			play(smallMessage);
			hud.message("Ahh!", MessageLook.YELLOW, 200 * 3, 40, 119 * 3);
		}
		
		if(timer == 60){
			play(message);
			hud.message("Not the " + Song.CONSTRUCTION.color + Song.CONSTRUCTION.title + "##!\nHow could you have thought to play that in this situation?!", MessageLook.YELLOW, 200 * 3, 120, 100 * 3);
		}
		
		if(timer == frames){
			c.setMatchRoadSpeed(true);
			sign.setMatchRoadSpeed(true);
			
			road.addModel(c);
			road.addModel(sign);
			// The fields are cleared once the road holds the props; nothing here touches them
			// after this.
			c = null;
			sign = null;
			
			construction.setLooping(false);
		}
		if(timer == frames + 60 * 2){
			hud.setRoadSpeedMultiplier(1);
			bogus.animator.setSpeed(.8f);
			drummer.animator.setSpeed(.8f);
			Drum.me.setRestartPhase(Phase.VIDEO_GAME2);
			Drum.me.setGamePhase(Phase.VIDEO_GAME2);
			
			destroy();
		}
	}

	
}
