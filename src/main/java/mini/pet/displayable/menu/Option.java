/*
 * Represents one menu row: a text label, an optional icon, an availability flag and the action run
 * when the row is chosen. Menu calls render for each row from its top visible one, with the
 * modelview already moved to that row, and calls run on confirm. affectsStack tells Menu whether
 * to push itself onto the menu stack when the action throws DisplayableChangedException.
 */
package mini.pet.displayable.menu;

import bogus.core.BogusCore;

import graphics.Shape;

import mini.pet.Pet;

import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ColorF;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.Tex;

public class Option {
	public static final Option SEPARATOR = new Option("", null, (Runnable)null);
	public String text;
	private static final int DEFAULT_RENDER_SIZE = 16;
	private Tex icon;
	private int iconRenderSize = DEFAULT_RENDER_SIZE;
	public boolean available;
	/** Update icon texture */
	public void setIcon(Tex icon) {
		
		this.icon = icon;
		if (icon != null) {
			// Icons exactly 24 pixels wide are drawn at 24, any other width at 16; the extra 8
			// pixels also push the text right in render.
			iconRenderSize = icon.width == 24 ? 24 : DEFAULT_RENDER_SIZE;
		}
	}
	/** If the owning menu is pushed onto the menu stack when running the option changes the display. */
	public boolean affectsStack = true;
	/** If the option's text is drawn at half alpha when unavailable. Defaults to true. */
	public boolean halfAlphaDisabled = true;
	public boolean hideIconDisabled = true;
	private final Runnable runnable;
	
	static {
		// The shared separator is unavailable, so Menu's navigation skips over it.
		SEPARATOR.available = false;
	}
	public Option(String text, Runnable runnable) {
		this(text, null, true, runnable);
	}
	
	public Option(String text, Tex icon, Runnable runnable) {
		this(text, icon, true, runnable); 
	}
	
	public Option(String text, Tex icon, boolean available, Runnable runnable) {
		
		this.text = text;
		setIcon(icon);
		this.available = available;
		this.runnable = runnable;
	}
	public void render(MatrixStack mv, boolean selected, int width) {
		Pet p = Pet.instance(Pet.class);
		ColorF source = p.getOutline().source;
		ShaderProgram t = BogusCore.egl.getCurrentProgram();
		BogusCore.egl.useDefaultProgram();
		if (selected) {
			BogusCore.egl.setColor(source);
			Shape.drawRectangle(0, -12, width, Menu.MULTIPLIER/2);
			BogusCore.egl.setColor(ColorF.WHITE);
		}
		if (!available && halfAlphaDisabled) {// half alpha
			p.font.setColor(source.deriveAlpha(.5f)); // unavailable
		} else if (selected) {
			p.font.setColor(ColorF.WHITE);
		}
		
		// Text x offset is 0 without an icon, 20 with a 16-pixel icon and 28 with a 24-pixel one.
		p.font.render(BogusCore.egl, text, icon == null ? 0 : 20 + (iconRenderSize - DEFAULT_RENDER_SIZE), 0, Compass.WEST);
		// Puts the font colour back to the outline colour, undoing the white or half-alpha colour
		// set above for this row.
		p.font.setColor(source);
		BogusCore.egl.useProgram(t);
		if (icon != null) {
			if (available || !hideIconDisabled) {
				BogusCore.egl.enableTexture2D(icon, 0);
				mv.push(); 
				mv.scalef(iconRenderSize, iconRenderSize, 1);
				// After scaling, moving the unit square up by half its height centres the icon
				// vertically on the row, matching the highlight that spans -12 to 12.
				mv.translatef(0, -0.5f, 0);
				if (icon.xMult == 1 && icon.yMult == 1) {
					BogusCore.egl.nwSquare.render();
				} else {
					BogusCore.egl.textureMatrix().push();  
					BogusCore.egl.textureMatrix().scalef(icon.xMult, icon.yMult, 1);
					BogusCore.egl.nwSquare.render();
					BogusCore.egl.textureMatrix().pop();
				}
				mv.pop();
			} 
		}
	}
	public void run() {
		runnable.run();
		
	}
	
}
