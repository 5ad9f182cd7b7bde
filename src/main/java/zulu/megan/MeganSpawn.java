/*
 * Minigame that stores itself in the static me field, creates one Megan in initImpl, and returns
 * 60 from both getFps and getSps.
 */
package zulu.megan;

import fenlanix.deprecated.HMinigame;

public class MeganSpawn extends HMinigame {
	public static MeganSpawn me;

	@Override
	public void initImpl() {
		System.out.println(HMinigame.me);
		me = this;
		new Megan();
	}

	@Override
	public int getFps() {
		return 60;
	}

	@Override
	public int getSps() {
		return 60;
	}

	@Override
	public void completed() {}
}
