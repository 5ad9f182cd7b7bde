/*
 * An invisible entity that waits until the player has spent 60 steps in a row on the DRIVE or
 * TITLE_CARD screen with no dialog message showing. It then shows the first hint in a fixed order
 * whose condition holds and whose flag add() returns true. The hint comes as a green message from
 * a speaker that tracks the player, and the entity destroys itself. Until a hint is shown it keeps
 * checking every step with the count held at 60.
 */
package mini.track;

import audio.Audio;

import mini.track.dialog.Message;
import mini.track.dialog.Speaker;
import mini.track.util.HasReviewedTester;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.opengl.ColorF;

import world.World;

public class Hinter extends EntityBase {
    private int currentScreenIsDriveStepCount;

    public Hinter(final InstanceList list) {
        super(list);
        setVisible(false);
    }

    @Override
    public void step() {
        // Nothing runs until the play state and player exist.
        if (Track.track().playState == null || Track.track().player == null) return;

        // Notifications pause the count but do not reset it, because this return comes before the
        // reset branch.
        if (Track.track().numberOfOnscreenNotifications > 0) {
            return;
        }

        final PlayState.Screen currentScreen = Track.track().playState.getCurrentScreen();
        if ((currentScreen == PlayState.Screen.DRIVE || currentScreen == PlayState.Screen.TITLE_CARD) &&
            Track.track().dialogDisplay.getCurrentMessage() == null) {
            // The count is capped at 60, so it stays bounded however long the player drives.
            if (currentScreenIsDriveStepCount < 60) currentScreenIsDriveStepCount++;
        } else {
            currentScreenIsDriveStepCount = 0;
        }

        if (currentScreenIsDriveStepCount >= 60) {
            // The && operators short-circuit, so each later flag's add() runs only when the flags
            // and conditions before it have failed or held as written. The first flag's add() is
            // called on every check.
            if (TrackSpawner.hintedHowToDrive.add()) {
                showHint("#FF0000Arrows##: Drive\n" +
                    "#FF0000Spacebar##: Brake\n" +
                    "#FF0000M Key##: Show Map",
                        240);
            } else if ((World.DMV.hasBeenLoaded() || World.REBIRTH.hasBeenLoaded()) &&
                    TrackSpawner.hintedHowToReviewControls.add()) {
                showHint("While in a grame, use #FF0000[Esc]## to review instructions or quit.", 240);
            } else if (!HasReviewedTester.hasLeftReviewForAtLeastOneGrame() && TrackSpawner.hintedHowToObtainRefund.add()) {
                showHint("To obtain a refund for a grame, inspect the #FF0000Reactions## tab on the grame information panel.",
                        240);
            }
            else if (Track.track().awardedHalfMedalValue >= 12 &&
                    TrackSpawner.numberOfTimesMapExpanded.value() < 4 && TrackSpawner.remindedAboutMap.add()) {
                showHint("Did you remember that you have a map?\n" +
                    "#FF0000M Key##: Show Map", 240);
            }
            else if (Track.track().awardedHalfMedalValue >= 12 &&
                    TrackSpawner.numberOfTimesTargetedGrame.value() < 2 && TrackSpawner.hintedHowToTargetGrame.add()) {
                showHint("You can target a grame by opening the map with #FF0000M Key## and #FF0000clicking## a grame.", 240);
            }
        }
    }

    private void showHint(final String text, final int lifeFrames) {
        final Speaker speaker = new Speaker(
                () -> Track.track().player.pos.asV3F().z((float) Track.track().player.z),
                ColorF.GREEN, "Hint");
        final Message message = new Message(speaker, text, lifeFrames);

        Track.track().dialogDisplay.showMessage(message);
        Audio.play("hinter", null, 1.0, null, 1.0);

        // Each Hinter shows at most one hint before it is destroyed.
        destroy();
    }

    @Override public void beginStep() {}
    @Override public void endStep() {}
    @Override public void render() {}
}
