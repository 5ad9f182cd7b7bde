/*
 * Places a named group of member references at a position in the 2D editor, and iterating the
 * group walks its member set. The position vector passed to the constructor is stored as given and
 * mutated in place by setLocation. The step and render hooks are empty, so the group only holds a
 * location, a name and its members.
 */
package fenlanix.entity;

import java.util.Iterator;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.referencing.Reference;
import owg.util.editor2d.referencing.ReferenceConstraints;
import owg.util.editor2d.referencing.ReferenceSet;
import owg.util.euclidian.V2D;

public abstract class PlaceableGroup<T> extends EntityBase implements Placeable2D, Iterable<T>
{
    public final Reference<T> members;
    private final V2D pos;

    public PlaceableGroup(InstanceList list, V2D pos, Class<T> memberType)
    {
        super(list);

        this.pos = pos;
        // Members must be of memberType, and the set is built with a constraint created from this
        // group itself.
        this.members = new ReferenceSet<>(memberType, ReferenceConstraints.noSelfReferences(this));
    }

    /**
     * The tentative flag is ignored, and the stored V2D is updated in place, so any other holder
     * of that vector sees the move.
     */
    public void setLocation(double x, double y, boolean tentative)
    {
        pos.set(x, y);
    }

    public double getX()
    {
        return pos.x();
    }

    public double getY()
    {
        return pos.y();
    }

    /**
     * getName returns null until setName is called, while getDefaultName derives a label from the
     * runtime class, for example VisibleGroup.
     */
    private String name = null;

    public String getDefaultName()
    {
        return getClass().getSimpleName();
    }

    public String getName()
    {
        return name;
    }

    public void setName(String newName)
    {
        name = newName;
    }

    public void beginStep()
    {
    }

    public void step()
    {
    }

    public void endStep()
    {
    }

    public void render()
    {
    }

    @Override
    public Iterator<T> iterator()
    {
        return members.iterator();
    }
}
