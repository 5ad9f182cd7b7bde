/*
 * Placeable patrol point chained to its neighbours through next and previous, with a frame count.
 */
package mini.bossmulti;

import owg.util.editor2d.entity.Placeable2D;
import owg.util.euclidian.V2D;

public interface Patrollable extends Placeable2D {
	
	short getPatrolFrames();

	V2D getPatrolPoint();
	
	Patrollable next();
	
	Patrollable previous();
	
}
