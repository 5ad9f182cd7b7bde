/*
 * Entity that shows the finished license moving across the screen while spawning sparkles over it;
 * alarm 0 fires after 240 steps and shows the camera pose, and alarm 1, 60 steps later, starts the
 * ending flash and grants the license award.
 */
package loc.dmv;

import static bogus.core.BogusCore.egl;

import audio.Audio;

import fenlanix.deprecated.Entity;

import loc.dmv.Meat.Pose;

import owg.util.Calc;

public class GetLicense extends Entity {

	public GetLicense() {
		super(864, 0, 2);
		setDepth(10);
		
		Audio.playMusic(-1, 0, 1, "get license.ogg");
		
		// Used for both axes: 416 by 256 scaled by 1.8984375 covers about 790 by 486, the area the
		// sparkles are spread over.
		xscale = 1.8984375f;
		
		DMV.me.updateBogusona();
		DMV.me.meat.meat(90, Pose.POINT, "You've done it, #FF0000Bogus##! You passed the rigorous tests and proven yourself ready to drive!");
		
		alarm[0] = 240;
	}

	@Override
	public void alarmEvent(int i) {
		if (i == 0) {
			// A null message shows the pose without a bubble or the speaking sound.
			DMV.me.meat.meat(90, Pose.CAMERA, null);
			alarm[1] = 60;
		} else if (i == 1) {
			DMV.me.meat.flashEnding();
			DMVSpawner.license.award();
		}
	}

	@Override
	public void step() {
		new Sparkle(x + Calc.random(416f * xscale), y + Calc.random(256f * xscale));
		
		x = (int) Calc.approachDiv(x-1, 120, 5);
		
		alarmStep();
	}
	
	@Override
	public void render() {
		egl.modelviewMatrix().push();
		egl.modelviewMatrix().translated(x, y, 0);
		egl.modelviewMatrix().scalef(xscale, xscale, 1);
		DMV.me.bogusona.renderLicense();
		egl.modelviewMatrix().pop();
	}
	

}
