/*
 * Wraps each non-whitespace character in a color prefix and a closing "##", cycling through the
 * three entries. Whitespace is copied unchanged and does not advance the cycle, so "ab c" gives a,
 * b and c entries 0, 1 and 2.
 */
package mini.track.util;

public final class RainbowTextProcessor {

	public static String process(final String txt) {
		final StringBuilder newTxt = new StringBuilder();
		int colorIndex = 0;
		for (final char c : txt.toCharArray())
			if (Character.isWhitespace(c))
				newTxt.append(c);
			else {
				newTxt.append(rainbowColorHexTexts[colorIndex] + c + "##");
				colorIndex = (colorIndex + 1) % rainbowColorHexTexts.length;
			}
		return newTxt.toString();
	}

	private static final String[] rainbowColorHexTexts = {
			"#CC5E68",
			"#CCC247",
			"#5DA2C2"
	};

	private RainbowTextProcessor() { }
}
