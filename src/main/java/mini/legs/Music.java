/*
 * Each constant chooses what happens when its play() is called: LEVEL, FIELD and ICE start music
 * through Audio.playMusic with their own files, NONE stops music, and STORE stops music and plays
 * the "store enter" sound.
 */
package mini.legs;

import audio.Audio;

import fenlanix.deprecated.Sound;

public enum Music {

	LEVEL {

		@Override
		public void play() {
			Audio.playMusic(1, 60, 1.0,
					new String[] { "couchscape-intro.ogg", "couchscape-loop.ogg" });
		}

	},
	FIELD {

		@Override
		public void play() {
			Audio.playMusic(0, 60, 1.0, new String[] { "outdoors.ogg" });
		}

	},
	NONE {

		@Override
		public void play() {
			Audio.stopMusic(0);
		}

	},
	STORE {

		@Override
		public void play() {
			Audio.stopMusic(60);
			Sound.play("store enter");
		}

	},
	ICE {

		@Override
		public void play() {
			Audio.playMusic(0, 60, 1.0, new String[] { "ICESCAPE.ogg" });
		}

	};

	/**
	 * Default does nothing; every constant overrides it.
	 */
	public void play() {
	}
}
