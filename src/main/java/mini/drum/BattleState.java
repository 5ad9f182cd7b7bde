/*
 * Keeps counts of battle events and turns the change between two snapshots into a coaching tip. A
 * caller keeps a copy made with the copy constructor as the previous state and passes it to getTip
 * on the current state. getTip uses getTipAndId to pick a hint id and text, stores the id in
 * outputId, and returns the text only when the id differs from the previous snapshot's, so the
 * same hint is not shown twice in a row. getTipAndId also sets congratulatedOnConed, which makes
 * the cone congratulation a one-time message.
 */
package mini.drum;

import owg.util.Calc;
import owg.util.data.Pair;

public class BattleState {

	/**
	 * Only ever compared against a previous snapshot, so only increases between the two states
	 * produce a tip.
	 */
	public int drummerBombed = 0, drummerConed = 0, bogusHit = 0;
	public int hintType = -1;
	public boolean congratulatedOnConed = false;

	protected int outputId;

	public BattleState() {
	}
	/**
	 * Copies all six fields, including outputId and the one-shot congratulation flag, so the copy
	 * can serve as the previous state for getTip.
	 */
	public BattleState(final BattleState other) {
		drummerBombed = other.drummerBombed;
		drummerConed = other.drummerConed;
		bogusHit = other.bogusHit;
		outputId = other.outputId;
		hintType = other.hintType;
		congratulatedOnConed = other.congratulatedOnConed;
	}

	private boolean bombedIncreased(final BattleState previous) {
		if (drummerBombed > previous.drummerBombed) return true;
		return false;
	}
	private boolean hitIncreased(final BattleState previous) {
		if (bogusHit > previous.bogusHit) return true;
		return false;
	}

	private static final String EXPENSIVE_TOUCH = Song.RUN.color + "expensive touch## by " + Song.JUMP.color
			+ "jumping over him##!";

	/**
	 * The first cone hit always gets id 6, even when previous.hintType is 0 or less; after that,
	 * previous.hintType 0 or less yields id -1 with empty text. Example: no cones, drummerBombed
	 * goes from 1 to 2 and previous.hintType is 2, which gives id 2 with the "such as cones"
	 * wording and the extra line about banaans healing him.
	 */
	private Pair<Integer, String> getTipAndId(final BattleState previous) {
		final boolean hasConed = drummerConed > 0;
		final boolean hasBombed = drummerBombed > 0;
		if (congratulatedOnConed == false && hasConed) {
			congratulatedOnConed = true;
			return new Pair<Integer, String>(6, "Great work getting #FF541CThe Drummer## struck by "
					+ Song.CONSTRUCTION.color + "a cone##!");
		}
		if (previous.hintType <= 0) return new Pair<Integer, String>(-1, "");
		// A bomb increase is ignored once drummerBombed has reached 4 and the previous hint type
		// is 3 or more, and the branch falls through to the bogusHit check.
		if (bombedIncreased(previous) && !(drummerBombed >= 4 && previous.hintType >= 3)) {
			if (hasConed) return new Pair<Integer, String>(drummerConed > 1 ? 0 : 1, Calc.choose(new String[] {
							"Good", "Great", "Nice", "Excellent" }) + " job getting " + "#FF541CThe Drummer##"
							+ " hit by " + Song.CONSTRUCTION.color + (drummerConed > 1 ? "those cones" : "that cone")
							+ "##!" + ((previous.hintType > 1) ? "\nBut keep him away from healthy banaans!" : ""));
			else return new Pair<Integer, String>(drummerBombed > 1 ? 2 : 3, "Don't let #FF541CThe Drummer## eat banaans, only "
					+ Song.CONSTRUCTION.color + "sharp things" + (drummerBombed > 1 ? " such as cones" : "")
					+ "##!" + ((previous.hintType > 1) ? "\nThe banaans will heal him!" : ""));
		} else if (hitIncreased(previous) && bogusHit < 4) {
			// Bogus-hit hints stop once bogusHit reaches 4.
			String multitask = (String) Calc.choose(new String[] { "Now, ", "" })
					+ "I know it may seem difficult, " + "#878787Bogus##" + ", but you must multitask!";
			if (hasBombed && previous.hintType > 1) return new Pair<Integer, String>(4, multitask + "\n"
					+ Song.LULLABY.color + "Lull## " + "#FF541CThe Drummer## where he can't eat banaans\n"
					+ "while avoiding his " + EXPENSIVE_TOUCH);
			else return new Pair<Integer, String>(5, multitask + "\nAvoid " + "#FF541CThe Drummer##" + "'s "
					+ EXPENSIVE_TOUCH);
		} else return new Pair<Integer, String>(-1, "");
	}

	/**
	 * Updates outputId even when the text is suppressed, so the next snapshot compares against the
	 * latest id.
	 */
	public String getTip(final BattleState previous) {
		final Pair<Integer, String> temp = getTipAndId(previous);
		outputId = temp.a;
		return outputId != previous.outputId ? temp.b : "";
	}
}
