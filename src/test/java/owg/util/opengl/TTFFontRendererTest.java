/*
 * Checks that TTFFontRenderer wraps text to a width, breaking at a space where possible and
 * mid-word otherwise, and reports each break it inserts.
 */
package owg.util.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.util.ArrayList;

import org.junit.Test;

public class TTFFontRendererTest
{
	/**
	 * Wrapping keeps each line within the width, breaks at spaces where it can, and reports every
	 * break it makes.
	 */
	@Test
	public void constrainsText()
	{
		TTFFontRenderer font = new TTFFontRenderer(new Font(Font.MONOSPACED, Font.PLAIN, 20), 1.5f, ColorF.BLACK, true);
		float w = font.getCharWidth('a');
		assertEquals(30f, font.getLineHeight(), 0.001f);
		assertEquals(5 * w, font.getLineWidth("aaaaa"), 0.001f);

		ArrayList<int[]> breaks = new ArrayList<>();
		// A limit of 7.5 character widths fits seven monospaced characters per line.
		String text = font.getConstrainedText("aaa bbb cc\nabcdefghij", 7.5f * w,
				(line, pos, replaces) -> breaks.add(new int[] {line, pos, replaces ? 1 : 0}));
		assertEquals("aaa bbb\ncc\nabcdefg\nhij", text);
		for(String line : text.split("\n"))
			assertTrue(font.getLineWidth(line) <= 7.5f * w);
		assertEquals(2, breaks.size());
		assertEquals(0, breaks.get(0)[0]);
		assertEquals(7, breaks.get(0)[1]);
		assertEquals(1, breaks.get(0)[2]);
		assertEquals(2, breaks.get(1)[0]);
		assertEquals(7, breaks.get(1)[1]);
		assertEquals(0, breaks.get(1)[2]);
	}
}
