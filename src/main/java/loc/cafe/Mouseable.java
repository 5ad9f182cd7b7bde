/*
 * A pointer target that Mouse hit-tests in world space and notifies of entering, hovering and
 * leaving.
 */
package loc.cafe;

import owg.util.euclidian.V2D;

public interface Mouseable {

    boolean isMoused( V2D posWorldSpace );

    void onMouseEntered( Mouse mouse );

    void onMoused( Mouse mouse );

    void onMouseLeft( Mouse mouse );
    
}
