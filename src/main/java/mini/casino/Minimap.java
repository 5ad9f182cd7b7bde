/*
 * Marks entities that draw their own icon on the HUD minimap.
 */
package mini.casino;

public interface Minimap {
	void renderMini();
}
