/*
 * How a property button is drawn: at rest, hovered, or held down.
 */
package mini.ads;

public enum ButtonState {
	NEUTRAL,
	OVER,
	PUSHED;
}
