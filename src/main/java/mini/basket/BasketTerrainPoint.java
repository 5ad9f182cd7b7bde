/*
 * The minigame's terrain point type, which passes its list and position straight to TerrainPoint.
 */
package mini.basket;

import mini.bridge.TerrainPoint;

import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V2D;

public class BasketTerrainPoint extends TerrainPoint {
    
    public BasketTerrainPoint(InstanceList list, V2D pos) {
        super(list, pos);
    }
    
}
