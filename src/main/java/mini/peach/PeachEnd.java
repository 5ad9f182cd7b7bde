/*
 * An invisible click target that uses the peach sprite's mask. Clicking it clears every entity,
 * stops the scene's clips and fades out the music, then starts the End scene. Constructing it adds
 * one to the BORGUS mass-grave count.
 */
package mini.peach;

import audio.Audio;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Mask;
import fenlanix.deprecated.Sprite;

import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class PeachEnd extends Entity{
	public PeachEnd(double x, double y){
		super(x, y);
		Graveyard.incrementMassGrave(Killable.BORGUS);
		sprite= new Sprite("peach");
		xscale = .15f;
		yscale = xscale;
		mask = new Mask(sprite);
	}
	public void step(){
		if(Peach.me.god.clicked(this, 1)){
			Peach.me.destroyAll();
			Audio.getClip("bees").stop();
			Audio.getClip("water").stop();
			Audio.stopMusic(5);
			Audio.getClip("phone").stop();
			Audio.getClip("overwater").stop();
			Audio.getClip("line1").stop();
			Audio.getClip("line2").stop();
			Audio.getClip("line3").stop();
			Audio.getClip("line4").stop();
			Audio.getClip("line5").stop();
			Audio.getClip("line6").stop();
			Audio.getClip("line7").stop();
			// Created after destroyAll so that the ending survives the clear.
			new End();
		}
	}
	public void render(){
	}
}
