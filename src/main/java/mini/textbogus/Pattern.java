/*
 * Matches keyword phrases at the start of already lowercased, trimmed input. consume returns the
 * trimmed remainder after a match, or null on no match, so patterns chain by passing one remainder
 * to the next. Simple patterns try a word list, alternatives take the first matching sub-pattern,
 * and combinations match a sequence of parts, each of which is optional or mandatory.
 */
package mini.textbogus;

import java.util.Locale;

public interface Pattern {

	interface NamedPattern extends Pattern{
		String getName();
	}

	static class SimplePattern implements NamedPattern{
		/**
		 * Kept in its original case for getName, while the matched words are lowercased copies.
		 */
		private String first;
		private String[] words;

		public SimplePattern(String... words){
			first = words[0];
			this.words = new String[words.length];
			for (int i = 0; i < this.words.length; i++) {
				this.words[i] = words[i].toLowerCase(Locale.ENGLISH);
			}
		}

		@Override
		public String getName() {
			return first;
		}

		@Override
		public String consume(State currentState, Sentence sentence, String lowerCaseTrimStr) {
			// Words are tried in order and the first hit wins, so a longer phrase must precede any
			// word that is its prefix.
			for (int i = 0; i < words.length; i++) {
				if (startsWithWord(lowerCaseTrimStr, words[i])) {
					return lowerCaseTrimStr.substring(words[i].length()).trim();
				}
			}
			return null;
		}
	}

	static class AlternativesPattern implements NamedPattern{
		private NamedPattern[] alternatives;
		
		public AlternativesPattern(NamedPattern... alternatives) {
			this.alternatives = alternatives;
		}

		@Override
		public String consume(State currentState, Sentence sentence, String lowerCaseTrimStr) {
			for(NamedPattern alternative : alternatives){
				String mod = alternative.consume(currentState, sentence, lowerCaseTrimStr);
				if(mod != null){
					return mod;
				}
			}
			return null;
		}

		@Override
		public String getName() {
			// Requires at least one alternative, since the name comes from the first.
			return alternatives[0].getName();
		}
		
	}

	static class CombinationPattern implements NamedPattern {
		public NamedPattern[] subPatterns;
		/**
		 * Bit mask over the parts, with the highest bit for the first part; a set bit makes that
		 * part mandatory. Example: 1 with two parts leaves the first optional and the second
		 * mandatory.
		 */
		public int mandatoryness;
		private String name = "";

		public CombinationPattern(int mandatoryness, String[]... parts) {
			this.mandatoryness = mandatoryness;
			// The array's runtime type is SimplePattern[], so storing any other NamedPattern into
			// subPatterns later throws ArrayStoreException.
			subPatterns = new SimplePattern[parts.length];
			for (int i = 0; i < parts.length; i++) {
				if (i != 0) {
					name += " ";
				}
				name += parts[i][0];
				subPatterns[i] = new SimplePattern(parts[i]);
			}
		}

		@Override
		public String consume(State currentState, Sentence sentence, String lowerCaseTrimStr) {
			int mask = 1 << (subPatterns.length - 1);
			for (int i = 0; i < subPatterns.length; i++) {
				boolean mandatory = (mandatoryness & mask) != 0;
				String mod = subPatterns[i].consume(currentState, sentence, lowerCaseTrimStr);
				if (mod != null) {
					lowerCaseTrimStr = mod;
				} else {
					if (mandatory) {
						return null;
					}
				}
				mask >>>= 1;
			}
			return lowerCaseTrimStr;
		}

		@Override
		public String getName() {
			return name;
		}
	}

	public static boolean startsWithWord(String lowerCaseTrimStr, String directionLowerCase) {
		if (lowerCaseTrimStr.startsWith(directionLowerCase)) {
			if (lowerCaseTrimStr.length() == directionLowerCase.length()) {
				return true;
			}
			// Word-boundary check: "the" matches "the crowbar" or "the" but not "theater", because
			// the next character must not be a letter or digit.
			return (!Character.isLetterOrDigit(lowerCaseTrimStr.charAt(directionLowerCase.length())));
		}
		return false;
	}

	String consume(State currentState, Sentence sentence, String lowerCaseTrimStr);
}
