/*
 * Ties each interaction style to the icon shown for it.
 */
package mini.shepherd;

public enum Interaction {

	HAND(Icon.HAND), SPEAK(Icon.SPEAK);

	public final Icon icon;

	Interaction(final Icon icon) {
		this.icon = icon;
	}

}
