package owg.util.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ColorFTest
{
	@Test
	public void parsesAndMixes()
	{
		ColorF c = new ColorF("#FF8000");
		assertEquals(1f, c.getRed(), 0);
		// 0x80 is 128, so green is 128/255, not 0.5.
		assertEquals(128 / 255f, c.getGreen(), 0);
		assertEquals(0f, c.getBlue(), 0);
		assertEquals(1f, c.getAlpha(), 0);
		// The same bytes read back from GL compare equal to a parsed color (mini.excavate.Photoshoot).
		assertEquals(c, new ColorF.ColorFMutable().set((byte)0xFF, (byte)0x80, (byte)0, (byte)0xFF));
		// An alpha of 128/255 matches an alpha byte of 0x80 in the ARGB int.
		assertEquals(new ColorF(0x80FF8000, true), c.deriveAlpha(128 / 255f));
		assertEquals(0xFFFF8000, c.getARGB());

		ColorF mid = ColorF.BLACK.deriveMix(ColorF.WHITE, 0.25f);
		// A quarter of the way from black to white gives 0.25 in each color channel.
		assertEquals(new ColorF(0.25f, 0.25f, 0.25f, 1), mid);
	}

	@Test
	public void hexCodesColorTheirCharactersAndFollowLineBreaks()
	{
		HexColorProcessor p = new HexColorProcessor(ColorF.BLACK);
		String s = p.processString("ab #FF0000red## cd");
		// The code and its closing ## are removed, so "red" spans indices 3 to 5.
		assertEquals("ab red cd", s);
		// Characters outside a code get the default color instance itself.
		assertSame(ColorF.BLACK, p.getColor(s, 0, 0));
		assertEquals(ColorF.RED, p.getColor(s, 0, 3));
		assertEquals(ColorF.RED, p.getColor(s, 0, 5));
		assertSame(ColorF.BLACK, p.getColor(s, 0, 7));

		// The space after "red" becomes a line break: "ab red" / "cd".
		p.lineBreakInserted(0, 6, true);
		assertEquals(ColorF.RED, p.getColor("ab red", 0, 4));
		assertSame(ColorF.BLACK, p.getColor("cd", 1, 0));
		// A break inserted before "red" moves the colored word to the next line.
		p.processString("ab #FF0000red## cd");
		p.lineBreakInserted(0, 3, false);
		assertEquals(ColorF.RED, p.getColor("red cd", 1, 0));
		assertSame(ColorF.BLACK, p.getColor("red cd", 1, 4));
	}
}
