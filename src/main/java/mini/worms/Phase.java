/*
 * Each constant's initialize sets up its phase: INTRO creates an Intro, and the three levels call
 * level with their own rule. BREAKUP and ENDING keep the inherited no-op. Worms.setPhase stores
 * the phase before calling initialize.
 */
package mini.worms;

import audio.Audio;

public enum Phase {
    INTRO() {
        @Override
        public void initialize() {
            new Intro();
        }
    }
    ,
    LEVEL1() {
        @Override
        public void initialize() {
            level(Rule.NO_RULE);
        }
    }
    ,
    LEVEL2() {
        @Override
        public void initialize() {
            level(Rule.COMMON_LIKE);
        }
    }
    ,
    BREAKUP() {
    }
    ,
    LEVEL3() {
        @Override
        public void initialize() {
            level(Rule.NO_COMMON_LIKE_AND_DISLIKE);
        }
    }
    ,
    ENDING() {
    }
    ;

    public void initialize() {
    }

    public static void level(Rule... r) {
        // Borgus has to exist before setRules, because setRules only passes the requirement text
        // on when borgus is non-null.
        Worms.me.borgus = new Borgus(745, 94);
        Worms.me.setRules(r);
        Worms.me.borgus.reload();
        Worms.me.couples = new CoupleContainer();
        Audio.playMusic(0, 120, 1.0, "worm match march.ogg");
    }
}
