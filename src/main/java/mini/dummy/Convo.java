/*
 * A conversation node that can be placed in the editor and runs its effect when happen is called.
 */
package mini.dummy;

import owg.util.editor2d.entity.Placeable2D;

public interface Convo extends Placeable2D {
  
  void happen();
  
}
