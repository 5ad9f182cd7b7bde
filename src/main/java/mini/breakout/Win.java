/*
 * Shows the win banner after a breakout victory. It plays the fanfare and stops the music at once,
 * and after 840 frames it awards the medal and shows the sprite. The next alarm, 150 frames later,
 * throws WinMinigameException to end the minigame.
 */
package mini.breakout;

import audio.Audio;

import bogus.core.flow.WinMinigameException;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Shake;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import owg.util.euclidian.Compass;

public class Win extends Entity {

	private Shake shake = new Shake();
	private boolean visible = false;

	public Win() {
		super(518, 168, 2);
		sprite = new Sprite("greatjob");
		sprite.setOrigin(Compass.NORTHWEST);
		Sound.play("fanfare");
		Audio.stopMusic(0);
		alarm[0] = 840;
	}

	@Override
	public void step() {
		alarmStep();
	}

	@Override
	public void render() {
		if (visible)
			sprite.render(0, x + shake.x, y + shake.y);
	}

	@Override
	public void alarmEvent(final int i) {
		if (i == 0) {
			BreakoutSpawner.greatJob.award();
			visible = true;
			Sound.play("greatjob");
			alarm[1] = 150;
		} else
			throw new WinMinigameException();
	}

}
