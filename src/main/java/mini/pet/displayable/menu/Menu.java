package mini.pet.displayable.menu;

import bogus.core.BogusCore;

import graphics.Shape;

import java.util.Stack;

import mini.pet.Pet;
import mini.pet.displayable.Displayable;
import mini.pet.displayable.DisplayableChangedException;

import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ColorF;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Menu implements Displayable {
	
	/** items to display in the menu at once */
	public static final int DISPLAY_OPTIONS = 5;
	/** space between menu item rows */
	public static final int MULTIPLIER = 25;
	public static final int SCROLLBAR_WIDTH = 16;
	/** A stack of menus. The current menu is pushed onto the stack each time the user enters another one. */
	public static Stack<Displayable> menuStack = new Stack<>();
	private final Option[] options;
	
	/** Removes all Menus from the stack, returns the initial Menu */
	public static Displayable popToIdle() {
		Displayable p = null; 
		while(!menuStack.isEmpty()) {
			p = menuStack.pop();
		}
		return p;
	}

	private int selected = 0;	// index of selected menu item
	private int displayTop = 0;	// first display item
	/**
	 * Create a new menu.
	 * 
	 * @param options Menu item options
	 */
	public Menu(Option... options) {
		this.options = options;
	}
	/** Current option selection */
	public Option getSelection() {return options[selected];}
	/**
	 * Iterate over the options, attempting to find the one closest to option start that is available.
	 * There will be at least one available option.
	 * @param start Starting point
	 * @param positive If true, increment from start.
	 * @param checkFirst Check start before moving
	 * @return Index of next available option
	 */
	public int findFirstAvailable(int start, boolean positive, boolean checkFirst) {
		int traveled = 0;
		// With checkFirst, start itself counts; otherwise the search begins at the next index.
		if (checkFirst && options[start].available) return start;
		// wrap is never set, so hitting either end returns the original index: the selection stops
		// at the edges instead of wrapping round.
		int first = start; boolean wrap = false;
		for (; traveled < options.length; traveled++) {
			if (positive) {
				start++;
				if (start >= options.length) {
					if (!wrap) return first;
					start -= options.length;
				}
			} else {
				if (start > 0) {
					start--;
				} else {
					if (!wrap) return first;
					start += options.length-1;
				}
			}
			if (options[start].available) {
				return start;
			}
		}
		// Reached only if a full pass finds nothing available; a menu of only separators or
		// disabled options throws here.
		throw new RuntimeException("No available menu options!");
	}
	/**
	 * The menu has taken control.
	 * Select the first available option, starting at the current selection.
	 */
	@Override
	public void attach() {
		// Keeps a previous selection when re-entering a menu, but skips forward if that option is
		// unavailable.
		selected = findFirstAvailable(selected, true, true);
		markForUpdate();
		
	}
	@Override
	public void reset() {
		selected = 0;
	}
	
	/** Adjust the viewport to display the selected option. */
	private void markForUpdate() {
		if (selected < displayTop) {
			displayTop = selected;
		} else if (selected >= displayTop + DISPLAY_OPTIONS) {
			// Scrolls so the selection is the bottom visible row, clamped to the list. With 8
			// options and selected 6, displayTop is min(3, 2) = 2.
			displayTop = Math.max(0, Math.min(options.length - DISPLAY_OPTIONS, selected - DISPLAY_OPTIONS + 1));
		}
		update = true;
	}
	boolean update = false;
	/** Move selection by a row. */
	@Override
	public void forward() {
		selected = findFirstAvailable(selected, true, false);
		markForUpdate();
	}
	
	/** Move selection by a row. */
	@Override
	public void backward() {
		selected = findFirstAvailable(selected, false, false);
		markForUpdate();
	}
	@Override
	public void confirm() {
		update=true;
		try {
			options[selected].run();
		} catch (DisplayableChangedException dse) {
			// Only an option that changes the display pushes this menu, so cancel on the new
			// display can pop back to it.
			if (options[selected].affectsStack) {
				menuStack.push(this);
			}throw dse;
		}
	}
	@Override
	public void cancel() {
		// Cancel requires a menu to return to; an empty stack throws from pop when assertions are
		// off.
		assert !menuStack.isEmpty();
		throw new DisplayableChangedException(menuStack.pop(), false);
	}
	private final Tex scrollbar = TextureLib.tex("menuscroll");
	/** If the scrollbar part should be displayed. Defaults to true. */
	public boolean hasScrollbar = true;
	@Override
	public void display() {
		BogusCore.egl.clearColor(ColorF.WHITE);
		update=false;
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push(); 
		mv.translated(0, 12, 0);
		// Every row from displayTop onwards is drawn, not just DISPLAY_OPTIONS of them; rows below
		// the visible area are expected to fall off screen.
		for (int i = displayTop; i < options.length; i++) {
			if (i >= options.length) break;
			options[i].render(mv, selected == i, hasScrollbar? 112:128);
			mv.translated(0, MULTIPLIER, 0);
		}
		mv.pop();
		
		if (hasScrollbar) {
			// Scrollbar
			BogusCore.egl.enableTexture2D(scrollbar, 0);
			mv.push();
			mv.translated(112, 0, 0);
			mv.scalef(SCROLLBAR_WIDTH, 128, 1);
			BogusCore.egl.nwSquare.render();
			mv.pop();
			BogusCore.egl.disableTexture();
		}

		if (options.length > DISPLAY_OPTIONS) {
			ShaderProgram t = BogusCore.egl.getCurrentProgram();
			BogusCore.egl.useDefaultProgram();
			BogusCore.egl.setColor(Pet.instance(Pet.class).getOutline().source);
			int x = 120;
			// Thumb spans the visible fraction of the list. With 10 options and displayTop 2, y0 =
			// 0.2 and y1 = 0.7, scaled to 25.6 and 89.6 pixels.
			float y0 = (float)displayTop/options.length;
			float y1 = (float)(displayTop + DISPLAY_OPTIONS)/options.length;
			Shape.drawRectangle(x-4, y0 * 128, x+4, y1 * 128);
			BogusCore.egl.setColor(ColorF.WHITE);
			BogusCore.egl.useProgram(t);
			
			
		}
	}
	@Override
	public void logic() {
		
	}
	@Override
	public boolean updateDisplay() {
		return update;
	}
}
