/*
 * Holds the casino minigame's shared mutable state: a money counter and a fractional warning
 * level, each with a method that fires a one-time outcome when its threshold is first crossed.
 * Reaching the money threshold plays sounds and music and creates an Exit. A warning of 5 stops
 * music, locks player movement and interaction, sentences to jail and schedules a switch to the
 * jail world.
 */
package mini.casino;

import audio.Audio;

import bogus.core.flow.ChangeMinigameException;

import fenlanix.deprecated.Sound;

import loc.jail.Jail;

import world.World;

public class State {
    public int money = 0;
    public void increaseMoney() {
        money++;
        if (!gotMoney && money >= 1716.7) {
            gotMoney = true;
            Sound.playPitched("got money");
            Audio.playMusic(-1, 0, 1, "tipped.ogg");
            new Exit(Casino.me.bogus.start);
        }
    }
    public double warn = 0.0;
    public void decreaseWarn(double warn) {
        // Clamped so repeated decreases never take the level below zero.
        this.warn = Math.max(0, this.warn - warn);
    }
    public void increaseWarn(double warn) {
        int prev = (int) this.warn;
        this.warn += warn;
        // The sound plays only when the whole part changes: 0.8 + 0.4 = 1.2 crosses 1 and plays
        // it, while 1.2 + 0.5 = 1.7 does not.
        if (prev != (int) this.warn) Sound.playPitched("warn");
        // The arrested flag makes the arrest run once, even though warnings can keep rising past
        // 5.
        if (!arrested && this.warn >= 5.0) {
            Audio.stopMusic(0);
            disablePlayerMovement = disablePlayerInteraction = true;
            arrested = true;
            Sound.playPitched("busted");
            Jail.sentence(30);
            Casino.me.bogus.alarm(120, () -> {
                throw new ChangeMinigameException(World.JAIL);
            });
        }
    }
    public boolean crime = false;
    public boolean gotMoney = false;
    
    public boolean disablePlayerInteraction = false;
    public boolean disablePlayerMovement = true;
    
    public boolean arrested = false;
    public boolean allTipped = false;
}
