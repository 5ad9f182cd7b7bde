/*
 * Plays three sounds with slightly random pitch when created, then runs its animation while
 * spawning a HealParticle on every visible step. When the animation wraps, it hides itself and
 * sets alarm 0 to 90, and that alarm throws NextLevelException.
 */
package mini.basket;

import audio.Audio;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class Medsplosion extends OwgEntity2D implements Ephemeral {
	public Medsplosion(V2D pos) {
		super(pos);
		Audio.play("destroy03", null, 1, null, .995 + .01 * Math.random());
		Audio.play("score", null, .5, null, .9 + .2 * Math.random());
		Audio.play("holy", null, .5, null, .9 + .2 * Math.random());
		texture = TextureLib.tex("medsplosion");
		texture.origin.setLocation(70, 110);
		orientation = Compass.NORTHWEST;
		imageSpeed = .33f;
	}

	public void step() {
		if (isVisible())
			new HealParticle(V2D.unitRandom().multiply(32, 48).add(pos));
		super.step();
	}

	/**
	 * Hiding the entity also stops particle spawning, and zero imageSpeed keeps this wrap from
	 * running again.
	 */
	protected void animationWrap() {
		setVisible(false);
		imageSpeed = 0;
		imageIndex = 0;
		alarm[0] = 90;
	}

	protected void alarmTriggered(int index) {
		throw new NextLevelException();
	}

}
