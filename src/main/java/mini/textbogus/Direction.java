/*
 * The four compass directions, each compared with the player's text after a leading "the" is
 * stripped; getDirection and matches test the whole string, while consume also returns what
 * follows.
 */
package mini.textbogus;

import java.util.Locale;

public enum Direction implements Pattern {
		NORTH, SOUTH, EAST, WEST;
		
		public static Direction getDirection(String lowerCaseTrimStr) {
			// substring(3) cuts the three letters of "the", so "the north" becomes "north".
			if (Pattern.startsWithWord(lowerCaseTrimStr, "the")) lowerCaseTrimStr = lowerCaseTrimStr.substring(3).trim();
			for (Direction d : values()) {
				if (lowerCaseTrimStr.equals(d.name().toLowerCase(Locale.ENGLISH))) return d;
			}
			return null;
		}
		
		public boolean matches(String lowerCaseTrimStr) {
			if (Pattern.startsWithWord(lowerCaseTrimStr, "the")) lowerCaseTrimStr = lowerCaseTrimStr.substring(3).trim();
			return lowerCaseTrimStr.equals(name().toLowerCase(Locale.ENGLISH));
		}
		
		@Override
		public String consume(State currentState, Sentence sentence, String lowerCaseTrimStr) {
			if (Pattern.startsWithWord(lowerCaseTrimStr, "the")) lowerCaseTrimStr = lowerCaseTrimStr.substring(3).trim();
			if (lowerCaseTrimStr.equals(name().toLowerCase(Locale.ENGLISH))) {
				// Reached only when the text equals the name exactly, so the returned remainder is
				// empty; any other text returns null.
				return lowerCaseTrimStr.substring(name().length()).trim();
			} else return null;
		}
	}
