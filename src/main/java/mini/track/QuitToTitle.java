/*
 * Asks for confirmation before leaving the track game. During driving or the title card, the first
 * press of the key shows a quit message and plays a prompt sound. A second press while that
 * message is still current throws ChangeMinigameException to go to the main menu.
 */
package mini.track;

import audio.Audio;

import bogus.core.flow.ChangeMinigameException;
import bogus.userInput.Input;

import mini.track.dialog.Message;
import mini.track.dialog.Speaker;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.opengl.ColorF;

import world.World;

public class QuitToTitle extends EntityBase {

	public QuitToTitle(InstanceList list) {
		super(list);
		this.setVisible(false);
	}

	/**
	 * The lambda recomputes the position from the player's current position, three units above its
	 * z.
	 */
	private final Speaker speaker = new Speaker(() -> Track.track().player.pos.asV3F()
			.z((float) Track.track().player.z + 3f), ColorF.RED, "Quit?");

	private final Message message = new Message(speaker, "Press #FF0000[Esc]## again to return to the title screen.", 90);
	
	@Override
	public void beginStep() {
	}

	@Override
	public void step() {
	}

	@Override
	public void endStep() {
		PlayState.Screen screen = Track.playState().getCurrentScreen();
		if (screen != PlayState.Screen.DRIVE && screen != PlayState.Screen.TITLE_CARD) return;
		if (!Input.checkFrameKey(27)) return;
		TrackDialogDisplay d = Track.track().dialogDisplay;
		if (d.getCurrentMessage() == message) throw new ChangeMinigameException(World.MAINMENU);
		Audio.play("prompt quit", null, 0.9, null, 1.0);
		d.showMessage(message);
	}

	@Override
	public void render() {
	}

}
