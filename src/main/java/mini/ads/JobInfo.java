/*
 * Lays out and draws the briefing panel for a Job: a white box centred on an 864 by 486 screen.
 * Wrapped text blocks are stacked from the top, then shifted as a group so that the whole stack is
 * vertically centred. The layout is computed once at construction, and render only replays it.
 */
package mini.ads;

import bogus.core.BogusCore;

import graphics.Shape;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;

public class JobInfo {
	private static final int PADDING = 6;
	/**
	 * For a 480 by 320 box, BOX sits at (192, 83) and PADDED at (198, 89) with a size of 468 by
	 * 308. OUTLINE is one pixel larger than BOX on every side.
	 */
	private static final Rectangle BOX = rectangle(480, 320), PADDED = new Rectangle(BOX.x + PADDING, BOX.y + PADDING, BOX.width - 2*PADDING, BOX.height - 2*PADDING),
		OUTLINE = new Rectangle(BOX.x - 1, BOX.y - 1, BOX.width + 2, BOX.height + 2);
	/**
	 * These fonts are read from Ads.me at construction, so Ads.me must already hold them.
	 */
	private final TTFFontRenderer HEADER = Ads.me.borgusFont, TEXT = Ads.me.topFont, SUBTEXT = Ads.me.infoFont;
	private final List<Text> text;

	public JobInfo(Job job) {
		text = getText(job);
	}
	
	private static Rectangle rectangle(int width, int height) {
		return new Rectangle((864 - width)/2, (486 - height)/2, width, height);
	}
	
	private List<Text> getText(Job j) {
		final int spacer = 10;
		ArrayList<Text> list = new ArrayList<Text>();
		// Each append returns the bottom of the block just added, and that becomes the top of the
		// next block. The spacer adds 10 extra pixels only after the company header and before the
		// closing line.
		int y = append(list, new Text(HEADER, j.company, PADDED.y, Compass.NORTH, ColorF.BLACK));
		y = append(list, new Text(TEXT, j.description, y + spacer, Compass.NORTHWEST, ColorF.BLACK));
		// On level 3, only the client name, the description and the exit hint are shown.
		if (Ads.me.level != 3) {
			y = append(list, new Text(HEADER, "Buzzwords:", y, Compass.NORTHWEST, ColorF.BLACK));
			y = append(list, new Text(SUBTEXT, compile(j.buzzword), y, Compass.NORTHWEST, BoguShop.DASSDOGG));
			y = append(list, new Text(HEADER, "Tags to use:", y, Compass.NORTHWEST, ColorF.BLACK));
			y = append(list, new Text(SUBTEXT, compile(j.good), y, Compass.NORTHWEST, BoguShop.DASSDOGG));
			y = append(list, new Text(HEADER, "Tags to NOT use:", y, Compass.NORTHWEST, ColorF.BLACK));
			y = append(list, new Text(SUBTEXT, compile(j.bad), y, Compass.NORTHWEST, BoguShop.DEEP_RED));
			if (j.restriction != null) y = append(list, new Text(TEXT, "Make sure to " + j.restriction.description + "!", y, Compass.NORTH, BoguShop.DASSDOGG));
			y = append(list, new Text(TEXT, "You must attain at least 50 eMMPSP to export, but 100+ eMMPSP will really impress Borgus!", y, Compass.NORTH, ColorF.BLACK));
		}
		y = append(list, new Text(HEADER, "Click anywhere to escape.", y + spacer, Compass.NORTH, ColorF.BLACK));
		// The stack height is measured from the padded top to the end of the last block.
		return verticalCenter(list, y - PADDED.y);
	}
	
	private List<Text> verticalCenter(List<Text> list, int height) {
		// Example: a stack height of 200 gives (308 - 200) / 2 = 54. A stack taller than 308 gives
		// a negative offset, which shifts everything up.
		final int add = (PADDED.height - height)/2;
		for (Text t : list) t.addY(add);
		return list;
	}
	
	private String compile(String[] s) {
		String out = "";
		// Quotes the words and joins them with commas, so {"Egg", "Eggtastic"} becomes "Egg",
		// "Eggtastic". An empty array throws, because the last element is read unconditionally.
		for (int i = 0; i < s.length-1; ++i) out += "\"" + s[i] + "\", ";
		out += "\"" + s[s.length-1] + "\"";
		return out;
	}
	
	private String compile(Tag[] s) {
		String out = "";
		for (int i = 0; i < s.length-1; ++i) out += s[i].name + ", ";
		out += s[s.length-1].name;
		return out;
	}
	
	private int append(List<Text> list, Text t) {
		list.add(t);
		return t.getEndY();
	}
	
	public void render() {
		// The black outline is drawn first and the white box over it, which leaves a one-pixel
		// black border.
		BogusCore.egl.setColor(ColorF.BLACK);
		Shape.drawRectangle(OUTLINE);
		BogusCore.egl.setColor(ColorF.WHITE);
		Shape.drawRectangle(BOX);
		for (Text t : text) t.render();
	}
	
	private class Text {
		private final TTFFontRenderer font;
		private final String string;
		private final Compass compass;
		private final ColorF color;
		private final int x, height;
		private int y;
		
		private Text(TTFFontRenderer font, String string, int y, Compass compass, ColorF color) {
			this.font = font;
			// The text is wrapped to the padded width before its height is measured, so the height
			// covers every wrapped line.
			this.string = font.getConstrainedText(string, PADDED.width, null);
			// x is the padded left edge plus the compass's horizontal fraction of the padded
			// width, so alignment follows the anchor.
			x = PADDED.x + (int)(compass.dx * PADDED.width);
			this.y = y;
			this.compass = compass;
			this.color = color;
			height = (int) font.getStringHeight(this.string);
		}
		
		public void addY(int add) {
			y += add;
		}
		
		public int getEndY() {
			// The extra four pixels separate consecutive blocks.
			return y + height + 4;
		}
		
		public void render() {
			BoguShop.text(font, x, y, string, color, compass);
		}
	}
}
