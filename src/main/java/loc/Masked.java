/*
 * Rectangle collision: two Masked objects collide when their masks intersect.
 */
package loc;

import java.awt.geom.Rectangle2D;

public interface Masked {
	Rectangle2D.Double getMask();
	
	default boolean collidesWith(Masked m) { return getMask().intersects(m.getMask()); }
}
