package owg.util.opengl;

import java.util.ArrayList;

/**
 * Colors text by codes written into it: "#RRGGBB" switches to that color and "##" back to the
 * default color. processString removes the codes and remembers the color of every remaining
 * character, which getColor then hands to the font. Line breaks that GLFont.getConstrainedText
 * adds are reported through lineBreakInserted, so the colors follow the wrapped text.
 */
public class HexColorProcessor implements GLFont.ColorProducer, GLFont.LineBreakListener
{
	/**
	 * When false, a warning is printed if the text being drawn differs from what processString
	 * returned (after the reported line breaks). Set it when the text is cut or changed on purpose
	 * and the colors should simply follow the character positions.
	 */
	public boolean ignoreUnreportedStringModifications = false;

	private final ColorF defaultColor;
	/** The processed text, one entry per line. */
	private final ArrayList<String> lines = new ArrayList<>();
	/** Per line, the color of each character plus the color in effect at its end. */
	private final ArrayList<ArrayList<ColorF>> colors = new ArrayList<>();
	private boolean warned = false;

	public HexColorProcessor(ColorF defaultColor)
	{
		this.defaultColor = defaultColor;
	}

	/** Returns text without its color codes; a '#' that starts no code is kept as it is. */
	public String processString(String text)
	{
		lines.clear();
		colors.clear();
		warned = false;
		StringBuilder out = new StringBuilder(text.length());
		StringBuilder line = new StringBuilder();
		ArrayList<ColorF> lineColors = new ArrayList<>();
		ColorF current = defaultColor;
		int i = 0;
		while(i < text.length())
		{
			char ch = text.charAt(i);
			// "##" goes back to the default color.
			if(ch == '#' && i + 1 < text.length() && text.charAt(i + 1) == '#')
			{
				current = defaultColor;
				i += 2;
				continue;
			}
			// A '#' with fewer than six hex digits after it stays in the text, so "#12G456" is
			// drawn as written.
			if(ch == '#' && isHex(text, i + 1, 6))
			{
				current = new ColorF(Integer.parseInt(text.substring(i + 1, i + 7), 16), false);
				i += 7;
				continue;
			}
			out.append(ch);
			// A line's color list gets one entry per character plus the color in effect at its
			// end, here the color at the newline.
			if(ch == '\n')
			{
				lineColors.add(current);
				lines.add(line.toString());
				colors.add(lineColors);
				line.setLength(0);
				lineColors = new ArrayList<>();
			}
			else
			{
				line.append(ch);
				lineColors.add(current);
			}
			i++;
		}
		// The last line is closed the same way, so there is always one more line than there are
		// newlines, even for empty text.
		lineColors.add(current);
		lines.add(line.toString());
		colors.add(lineColors);
		return out.toString();
	}

	private static boolean isHex(String s, int from, int n)
	{
		if(from + n > s.length())
			return false;
		for(int i = from; i < from + n; i++)
			if(Character.digit(s.charAt(i), 16) < 0)
				return false;
		return true;
	}

	@Override
	public void lineBreakInserted(int lineNumber, int charPos, boolean replacesChar)
	{
		// Breaks on lines that were never processed are ignored.
		if(lineNumber >= lines.size())
			return;
		String text = lines.get(lineNumber);
		ArrayList<ColorF> c = colors.get(lineNumber);
		// A replaced character, such as a space, belongs to neither part: "ab cd" broken at 2
		// gives "ab" and "cd".
		int restFrom = replacesChar ? charPos + 1 : charPos;
		lines.set(lineNumber, text.substring(0, Math.min(charPos, text.length())));
		lines.add(lineNumber + 1, restFrom < text.length() ? text.substring(restFrom) : "");
		// Clamped to size - 1 so the end entry is never copied into the head twice. For "ab cd" at
		// 2 the head is the colors of 'a', 'b' and the space, and the tail those of 'c', 'd' and
		// the end.
		ArrayList<ColorF> head = new ArrayList<>(c.subList(0, Math.min(charPos, c.size() - 1)));
		// The end of the first part takes the color of the character the break replaced or
		// preceded.
		head.add(c.get(Math.min(charPos, c.size() - 1)));
		ArrayList<ColorF> tail = new ArrayList<>(c.subList(Math.min(restFrom, c.size() - 1), c.size()));
		colors.set(lineNumber, head);
		colors.add(lineNumber + 1, tail);
	}

	@Override
	public ColorF getColor(CharSequence str, int lineNumber, int charPos)
	{
		// Lines beyond what was processed take the default color.
		if(lineNumber >= colors.size())
			return defaultColor;
		// The warning is printed at most once per processString.
		if(!ignoreUnreportedStringModifications && !warned && !lines.get(lineNumber).contentEquals(str))
		{
			warned = true;
			System.err.println("Warning: HexColorProcessor got line " + lineNumber + " as \"" + str + "\", but processed \"" + lines.get(lineNumber) + "\"");
		}
		ArrayList<ColorF> c = colors.get(lineNumber);
		// Positions past the end of the line get the line's end color.
		return c.get(Math.min(charPos, c.size() - 1));
	}
}
