/*
 * Builds the three-word sentence the player must confirm. Each Word gets its audio clip from "word
 * " plus its name, and its text is the name itself. The first three calls, counted by
 * viewedSentencesCount, give fixed sentences; any later count gives random sentences of distinct
 * words that isGrammar allows.
 */
package mini.track;

import audio.Audio;
import audio.Clip;

import java.util.Collection;
import java.util.LinkedHashSet;

import owg.util.Calc;

public class ConfirmSentence {
	enum Word {
		I, Am, Ready,

		Love, Game,

		Eat, Da, Pope;

		public Clip getClip() {
			return Audio.getClip("word " + name());
		}

		public String getText() {
			return name();
		}
	}

	final Word[] words;

	static ConfirmSentence create(int viewedSentencesCount) {
		switch (viewedSentencesCount) {
			case 0:
				return sentence(Word.I, Word.Am, Word.Ready);

			case 1:
				return sentence(Word.I, Word.Love, Word.Game);

			case 2:
				return sentence(Word.Eat, Word.Da, Word.Pope);

			default:
				return makeRandomSentence();
		}
	}

	private ConfirmSentence(Word... words) {
		this.words = words;
	}

	private static ConfirmSentence makeRandomSentence() {
		Collection<Word> usedWords = new LinkedHashSet<>();
		while (usedWords.size() < 3) {
			Word currentWord = null;
			while (currentWord == null || usedWords.contains(currentWord) || !isGrammar(usedWords.size(), currentWord))
				currentWord = Calc.choose(Word.values());

			usedWords.add(currentWord);
		}

		return sentence(usedWords.toArray(new Word[usedWords.size()]));
	}

	// Whether the word may appear at the given position in the sentence
	private static boolean isGrammar(int wordIndex, Word word) {
		if (wordIndex != 0 && word == Word.I)
			return false;

		if (wordIndex != 1 && (word == Word.Da || word == Word.Am))
			return false;

		return true;
	}

	private static ConfirmSentence sentence(Word... words) {
		return new ConfirmSentence(words);
	}
}
