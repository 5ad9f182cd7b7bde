/*
 * Receives power changes from a PowerSource: on, off, and a toggle after non-initial changes.
 */
package mini.bossmulti;

import owg.util.editor2d.entity.Placeable2D;

public interface Powerable extends Placeable2D {
	
	void onFresh(boolean initializing);
	
	void offFresh(boolean initializing);
	
	void toggledFresh();
	
}
