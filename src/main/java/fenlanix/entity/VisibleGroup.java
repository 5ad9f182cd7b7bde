/*
 * Group whose visibility change is also pushed to each member, so hiding the group hides every
 * referenced entity as well.
 */
package fenlanix.entity;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V2D;

public class VisibleGroup extends PlaceableGroup<EntityBase>
{
    public VisibleGroup(InstanceList list, V2D pos)
    {
        super(list, pos, EntityBase.class);
    }

    @Override
    public void setVisible(boolean b)
    {
        super.setVisible(b);
        for (EntityBase entity : members)
            entity.setVisible(b);
    }
}
