/*
 * A text element that can be placed, scaled, rotated and scored. It wraps a TTF font renderer set
 * up on the shared GL context, and measures and draws its current string centred on a point. It
 * rates itself against a Job by tags, buzzwords and company name. Size and string can be set
 * directly or through receiveChange, and copy builds a fresh renderer from the same font.
 */
package mini.ads;

import bogus.core.BogusCore;

import java.awt.Font;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;

public class FontDrawing implements Drawing {
	private final String name;
	private final LinkedHashSet<Tag> tags;
	private Font font;
	private TTFFontRenderer render;
	private int size;
	private String string = "Aa";
	
	public FontDrawing(String name, Font f, int size, String string, Tag... tags) {
		this.name = name;
		font = f;
		// The renderer is built and initialised as soon as the object is constructed, so
		// BogusCore.egl must already be usable at that point.
		render = new TTFFontRenderer(font, ColorF.BLACK, true);
		render.forceInitialization(BogusCore.egl);
		setSize(size);
		this.string = string;
		this.tags = new LinkedHashSet<>(Arrays.asList(tags));
	}
	
	public int getSize() {
		return size;
	}
	
	/**
	 * The float is truncated rather than rounded, so 14.9 becomes 14.
	 */
	public void setSize(float size) {
		this.size = (int) size;
	}
	
	public String getString() {
		return string;
	}
	
	public void setString(String string) {
		this.string = string;
	}
	
	@Override
	public double getWidth() {
		return render.getStringWidth(string);
	}

	@Override
	public double getHeight() {
		return render.getStringHeight(string);
	}

	@Override
	public void render(double x, double y, float xscale, float yscale, float angle, ColorF color) {
		render.setColor(color);
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(x, y, 0);
		BogusCore.egl.modelviewMatrix().scalef(xscale, yscale, 1);
		BogusCore.egl.modelviewMatrix().rotatef(-angle, 0, 0, 1);
		render.render(BogusCore.egl, string, 0, 0, Compass.CENTER);
		BogusCore.egl.modelviewMatrix().pop();
	}

	@Override
	public Tag[] getTags() {
		// The LinkedHashSet keeps tags in insertion order with duplicates removed, so copy passes
		// the same ordered set on.
		return tags.toArray(new Tag[0]);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public FontDrawing copy() {
		return new FontDrawing(name, font, size, string, getTags());
	}
	
	@Override
	public void receiveChange(Change c) {
		// FONT_SIZE values must be Float and STRING values must be String, or the cast throws.
		// Other change types are ignored.
		if (c.type == ChangeType.FONT_SIZE) {
			setSize((Float) c.value);
		} else if (c.type == ChangeType.STRING) {
			setString((String) c.value);
		}
	}
	
	@Override
	public int getWorth(Job j) {
		float val = 0;
		for (Tag g : j.good) if (tags.contains(g)) val += 1.95f;
		for (Tag b : j.bad) if (tags.contains(b)) val -= 1;
		String temp = string.toLowerCase(Locale.ENGLISH).replaceAll("\n", " ");
		for (String s : j.buzzword) if (temp.contains(s.toLowerCase(Locale.ENGLISH))) val += 1.95f;
		if (temp.contains(j.company.toLowerCase(Locale.ENGLISH))) val += 1.95f;
		return (int) Math.ceil(val);
	}
	
	@Override
	public boolean hasTag(Tag t) {
		return tags.contains(t);
	}
	
	@Override
	public int addProperties(List<Property> list, PlacedDrawing target, int y) {
		// Adds one text field at x 688 and returns the y for the next property, which is this
		// field's height plus 10 pixels below it.
		StringProperty p = new StringProperty(688, y, target);
		list.add(p);
		y += p.getHeight(4) + 10;
		return y;
	}
	
	@Override
	public void preview(double x, double y, float scale) {
		scale *= 0.2F;
		render(x, y, scale, scale, 0, ColorF.BLACK);
	}
	
	@Override
	public float getDefaultScale() {
		return 1;
	}

}
