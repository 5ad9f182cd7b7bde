/*
 * Shows a timed screen that hides the player, switches off four numbered elements, marks the game
 * busy, hides the HUD and loops the "only" sound on entry. step counts 240 steps and then switches
 * to the LEFT level. leave shows the player again, restores BUSY and HUD, stops the sound and
 * switches element 0 back on.
 */
package mini.reanimate;

import audio.Audio;

import bogus.core.BogusCore;

import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;

public class Only extends Screen{

	private int timer;
	public Only(){
		super(2,"only","onlyover");
		timer = 240;
	}
	public void step() {
		timer--;
		if (timer <= 0)
			Reanimate.me.setLevel(Reanimate.me.LEFT);
	}
	public void enter() {
		Reanimate.me.BOGUS.invisible();
		Reanimate.me.off(0);
		Reanimate.me.off(1);
		Reanimate.me.off(2);
		Reanimate.me.off(3);
		Reanimate.me.BUSY = true;
		Reanimate.me.HUD = false;
		Audio.loop("only",null,1,null,1);
	}
	public void leave() {
		Reanimate.me.BOGUS.visible();
		Reanimate.me.BUSY = false;
		Reanimate.me.HUD = true;
		Audio.getClip("only").stop();
		Reanimate.me.on(0);
	}
	public void bogusLand() {
		return;
	}
	public boolean background() {
		return false;
	}
	public void foreground() {
		// The second sprite is drawn with additive blending at 0.1 alpha over the first, and the
		// blend mode is then set back to NORMAL_PRE for later drawing.
		sprite[0].render(0,432+s[0].x,243+s[0].y,1.4041868f,1.3227513f,0,ColorF.WHITE);
		BogusCore.egl.setBlendMode(BlendMode.ADD);
		sprite[1].render(0,432+s[1].x,243+s[1].y,1.4779661f,1.6666666f,0,new ColorF(ColorF.WHITE,0.1f));
		BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
	}
	
}
