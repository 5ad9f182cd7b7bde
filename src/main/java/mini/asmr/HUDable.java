/*
 * Marks objects that draw in an overlay pass through HUDrender, as Exercise does.
 */
package mini.asmr;

public interface HUDable {
	
	public void HUDrender();
	
}
