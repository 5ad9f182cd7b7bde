/*
 * Gives a placeable a 16 by 16 touch box centred on its position: a point touches when it is
 * within 8 units of the position on both axes.
 */
package fenlanix.entity;

import owg.util.Calc;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Touchable2D;

public interface Touchable16 extends Touchable2D, Placeable2D
{
    default boolean touches(double x, double y)
    {
        if (Calc.isContained(x, getX() - 8.0, getX() + 8.0)
                && Calc.isContained(y, getY() - 8.0, getY() + 8.0))
            return true;

        return false;
    }
}
