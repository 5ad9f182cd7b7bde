package owg.util.opengl;

import java.util.ArrayList;

import owg.util.euclidian.Compass;
import owg.util.euclidian.VXF;

/**
 * A font that draws text with an EGL. Text is laid out in lines separated by '\n'; y grows
 * downwards and the orientation tells which point of the text block lies at (x, y).
 */
public interface GLFont
{
	/**
	 * Gives the color of a character, or null to keep the current color. It is also asked once
	 * for charPos == str.length() at the end of each line.
	 */
	public interface ColorProducer
	{
		public ColorF getColor(CharSequence str, int lineNumber, int charPos);
	}

	/**
	 * Gives an offset added to the position of a character, or null for none.
	 */
	public interface OffsetProducer
	{
		public VXF getOffset(CharSequence str, int lineNumber, int charPos);
	}

	/**
	 * Told about each line break that getConstrainedText puts into the text, so that per-character
	 * data keyed by (lineNumber, charPos) can follow the text. The break goes into line lineNumber
	 * at charPos: when replacesChar is true the character there (a space) became the break,
	 * otherwise the break was inserted before it. The rest of the line becomes line lineNumber+1.
	 */
	public interface LineBreakListener
	{
		public void lineBreakInserted(int lineNumber, int charPos, boolean replacesChar);
	}

	public float getLineWidth(CharSequence string);

	public float getUnseparatedLineHeight();

	public float getLineSeparation();

	public float getCharWidth(char c);

	public int getSize();

	public void setColorProducer(ColorProducer color);

	public ColorProducer getColorProducer();

	public void setOffsetProducer(OffsetProducer offset);

	public void render(EGL<?> egl, String string, float x, float y, Compass orientation);

	public void render(EGL<?> egl, CharSequence[] text, float x, float y, Compass orientation);

	public default float getLineHeight()
	{
		return getUnseparatedLineHeight() + getLineSeparation();
	}

	/**
	 * Draws every character in the given color.
	 */
	public default void setColor(final ColorF color)
	{
		// The same object is returned for every character, so changing a ColorFMutable passed here
		// changes later drawing.
		setColorProducer((str, lineNumber, charPos) -> color);
	}

	public default float getStringWidth(String string)
	{
		if(string == null)
			return 0;
		// A limit of -1 keeps trailing empty lines, so "a\n" counts as two lines, as in
		// getStringHeight.
		return getStringWidth(string.split("\n", -1));
	}

	public default float getStringWidth(CharSequence[] strings)
	{
		float maxWidth = 0;
		for(int i = 0; i < strings.length; i++)
			maxWidth = Math.max(maxWidth, getLineWidth(strings[i]));
		return maxWidth;
	}

	public default float getStringHeight(String string)
	{
		if(string == null)
			return 0;
		return getStringHeight(string.split("\n", -1).length);
	}

	public default float getStringHeight(int lines)
	{
		return lines * getLineHeight();
	}

	public default float getCharHeight()
	{
		return getUnseparatedLineHeight();
	}

	/**
	 * Wraps the text at spaces so that no line is wider than maxWidth. A word wider than maxWidth
	 * on its own is split between characters. Existing line breaks are kept.
	 */
	public default String getConstrainedText(String text, float maxWidth, LineBreakListener listener)
	{
		String[] lines = text.split("\n", -1);
		StringBuilder result = new StringBuilder(text.length() + 8);
		int outLine = 0;
		for(int l = 0; l < lines.length; l++)
		{
			if(l > 0)
				result.append('\n');
			StringBuilder line = new StringBuilder(lines[l]);
			int start = 0;
			// Each pass cuts the rest of the line, from start, at the last fitting break.
			while(getLineWidth(line.subSequence(start, line.length())) > maxWidth)
			{
				int lastFit = start;
				int lastSpace = -1;
				for(int i = start; i < line.length(); i++)
				{
					// A space counts as a break only if the text before it fits.
					if(line.charAt(i) == ' ' && getLineWidth(line.subSequence(start, i)) <= maxWidth)
						lastSpace = i;
					if(getLineWidth(line.subSequence(start, i + 1)) > maxWidth)
						break;
					lastFit = i + 1;
				}
				// A space at start itself would leave an empty line, so it is passed over.
				if(lastSpace > start)
				{
					line.setCharAt(lastSpace, '\n');
					if(listener != null)
						listener.lineBreakInserted(outLine, lastSpace - start, true);
					// charPos is relative to start, the beginning of the current output line. For
					// example, a break at index 12 with start 5 is reported as 7.
					start = lastSpace + 1;
				}
				else
				{
					// Not even one word fits: split inside it, after at least one character.
					int cut = Math.max(lastFit, start + 1);
					// A lone too-wide last character cannot be split. The line is left wider than
					// maxWidth, and this also ends the loop.
					if(cut >= line.length())
						break;
					line.insert(cut, '\n');
					if(listener != null)
						listener.lineBreakInserted(outLine, cut - start, false);
					start = cut + 1;
				}
				outLine++;
			}
			result.append(line);
			outLine++;
		}
		return result.toString();
	}

	public default String[] getTruncatedText(String text, float maxWidth)
	{
		return getTruncatedText(text.split("\n", -1), maxWidth);
	}

	/**
	 * Cuts each line that is wider than maxWidth, ending it with "..." where that fits.
	 */
	public default String[] getTruncatedText(CharSequence[] text, float maxWidth)
	{
		ArrayList<String> result = new ArrayList<>(text.length);
		for(CharSequence line : text)
		{
			String s = line.toString();
			if(getLineWidth(s) > maxWidth)
			{
				int end = s.length();
				// Drops one character at a time until the text plus "..." fits.
				while(end > 0 && getLineWidth(s.substring(0, end) + "...") > maxWidth)
					end--;
				// When not even one character with "..." fits, the line becomes empty rather than
				// "..." alone.
				s = end > 0 ? s.substring(0, end) + "..." : "";
			}
			result.add(s);
		}
		return result.toArray(new String[result.size()]);
	}

	public default void renderConstrained(EGL<?> egl, String string, float x, float y, Compass orientation, float maxWidth)
	{
		render(egl, getConstrainedText(string, maxWidth, null), x, y, orientation);
	}

	public default void renderTruncated(EGL<?> egl, String string, float x, float y, Compass orientation, float maxWidth)
	{
		render(egl, getTruncatedText(string, maxWidth), x, y, orientation);
	}
}
