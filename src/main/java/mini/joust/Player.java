/*
 * Steers a Bird from the keyboard while it carries its rider. Once it has no rider, it counts
 * steps until it escapes or, past 300, explodes; then it destroys itself and sets the Waves
 * respawn alarm. Losing the rider costs a life.
 */
package mini.joust;

import audio.Audio;

import bogus.userInput.Input;

import java.awt.event.KeyEvent;

import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class Player extends Bird {
	
	/**
	 * Steps of spawn protection left; starts at 190 and drops by one each step.
	 */
	protected int invulnerability;
	protected int escapeTimer;
	
	public Player(final V2D pos) {
		super(pos, Skin.NIMBUS, 100);
		Audio.play("advance12", null, 0.6f, null, 0.975+0.05*Math.random());
		invulnerability=190;
		escapeTimer=0;
	}

	@Override
	protected ColorF spawnColor() {
		return ColorF.YELLOW;
	}

	@Override
	public void step() {
		if (spawning==0) {
			if (rider) {
				// Input is rebuilt every step, so holding both arrow keys gives a direction of 0.
				dirrer=0;
				flapper=false;
				if (Input.checkKey(KeyEvent.VK_RIGHT)) dirrer++;
				if (Input.checkKey(KeyEvent.VK_LEFT)) dirrer--;
				if (Input.checkFrameKey(KeyEvent.VK_A) || Input.checkFrameKey(KeyEvent.VK_S) || Input.checkFrameKey(KeyEvent.VK_D)) flapper=true;
			} else {
				escapeTimer++;
				// Either way, alarm 0 of Waves fires 60 steps later, which respawns the player or
				// starts Death once lives are below zero.
				if (doEscape() || escapeTimer>300) {
					if (escapeTimer>300) {
						Audio.play("explode", null, 0.75f, null, 0.975+0.05*Math.random());
						new Pixplosion(pos.clone(), speed.clone(), this.getDepth(), texture, 0, xScale<0);
					}
					destroy();
					if (joust.waves!=null) joust.waves.alarm[0]=60;
				}
			}
		}
		super.step();
		if (invulnerability>0) {
			invulnerability--;
			// While protected, the bird is shown only during spawning or when joust.fourstage is
			// below 2.
			setVisible(spawning>0 || joust.fourstage<2);
		} else {
			setVisible(true);
		}
	}

	@Override
	protected void killRider() {
		super.killRider();
		new KillForeground();
		Graveyard.incrementMassGrave(Killable.BOGUS);
		joust.lives--;
		// Below zero, Waves alarm 0 no longer makes a Player, so the music is stopped.
		if (joust.lives < 0) Audio.stopMusic(240);
	}
	
}
