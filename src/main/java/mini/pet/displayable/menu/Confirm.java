/*
 * Builds a yes/no Menu that opens with an unselectable question header with an icon, followed by
 * Yes and No options that run the given callbacks and share one affectsStack setting; the shorter
 * overloads supply a default icon and padding.
 */
package mini.pet.displayable.menu;

import owg.util.opengl.TextureLib;

/** Utility class for quickly making a simple confirmation menu for a question */
public class Confirm {
	public static Menu makeConfirm(String question, Runnable yes, Runnable no, boolean affectsStack) {
		return makeConfirm(question, "icon_chat", yes, no, affectsStack);
	}
	public static Menu makeConfirm(String question, String texture, Runnable yes, Runnable no, boolean affectsStack) {
		return makeConfirm(1, question, texture, 0, yes, no, affectsStack);
	}	
	public static Menu makeConfirm(int pad, String question, String texture, int pad2, Runnable yes, Runnable no, boolean affectsStack) {
		Option header = new Option(question, TextureLib.tex(texture), null);
		header.available = false;
		header.halfAlphaDisabled=false;
		header.hideIconDisabled=false;
		Option y = new Option("Yes", null, yes);
		y.affectsStack = affectsStack;
		Option n = new Option("No", null, no);
		n.affectsStack = affectsStack;
		// Slots are pad separators, the header, pad2 separators, then Yes and No; with the
		// defaults pad=1 and pad2=0 the array has 4 entries: separator, header, Yes, No.
		Option[] options = new Option[pad+pad2+3];
		for (int i = 0;  i < options.length; i++) {
			if (i == pad) {
				options[i] = header;
			} else if (i == pad + pad2 + 1) {
				options[i] = y;
			} else if (i == pad + pad2 + 2) {
				options[i] = n;
			} else {
				options[i] = Option.SEPARATOR;
			}
		}
		Menu confirm = new Menu(options);
		confirm.hasScrollbar=false;
		return confirm;
	}
}
