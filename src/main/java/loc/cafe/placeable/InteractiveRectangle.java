/*
 * A placed rectangle whose mouse and click handling goes to a chosen Behavior constant. The only
 * constant, EXIT, shows a leave icon and text while hovered, and leaves the cafe when the button
 * is released over it. Hover needs both the rectangle's own bounding box and the behavior to
 * agree.
 */
package loc.cafe.placeable;

import bogus.core.flow.ReturnToMapException;

import fenlanix.entity.PlaceableRectangle;

import loc.cafe.Cafe;
import loc.cafe.Clickable;
import loc.cafe.Mouse;
import loc.cafe.Mouseable;
import loc.cafe.MouseableBb;

import mini.bossmulti.AABB2D;

import owg.util.data.property.Property;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V2D;

public class InteractiveRectangle extends PlaceableRectangle implements MouseableBb, Clickable
{
    /**
     * Holds default handlers shared by each constant: press, enter and leave do nothing, and
     * isMoused always accepts. Each constant overrides only the handlers it needs.
     */
    private enum Behavior implements Mouseable, Clickable 
    {
        EXIT
                {
                    @Override
                    public void onMoused(final Mouse mouse)
                    {
                        mouse.icon = Mouse.Icon.LEAVE;
                        Cafe.instance(Cafe.class).setActionDisplayText("Leave Cafe.");
                    }

                    @Override
                    public void onReleased(final Mouse mouse, final boolean isMoused)
                    {
                        if (!isMoused) return;
                        // Leaving is signalled by throwing ReturnToMapException out of the release
                        // handler. A release away from the area returns first, so dragging off
                        // cancels the exit.
                        throw new ReturnToMapException();
                    }
                };




        @Override
        public void onPressed(final Mouse mouse) { return; }

        @Override
        public boolean isMoused(V2D mouseWorldSpace) { return true; }

        @Override
        public void onMouseEntered(Mouse mouse) { return; }

        @Override
        public void onMouseLeft(Mouse mouse) { return; }
    }

    /**
     * Held as a Property of the enum type, with EXIT as the starting value.
     */
    private final Property<Behavior> behavior = new Property<>(Behavior.class, Behavior.EXIT);

    public InteractiveRectangle(final InstanceList list, final V2D pos, final int depth)
    {
        super(list, pos, depth);
    }

    @Override
    public void onMouseEntered(final Mouse mouse)
    {
        behavior.get().onMouseEntered(mouse);
    }

    @Override
    public void onMoused(final Mouse mouse)
    {
        behavior.get().onMoused(mouse);
    }

    @Override
    public void onMouseLeft(final Mouse mouse)
    {
        behavior.get().onMouseLeft(mouse);
    }

    @Override
    public void onPressed(final Mouse mouse)
    {
        behavior.get().onPressed(mouse);
    }

    @Override
    public void onReleased(final Mouse mouse, final boolean isMoused)
    {
        behavior.get().onReleased(mouse, isMoused);
    }

    @Override
    public boolean isMoused(final V2D mouseWorldSpace)
    {
        // Both checks must pass. EXIT does not override isMoused, so for it the bounding box alone
        // decides.
        if (MouseableBb.super.isMoused(mouseWorldSpace) &&
                behavior.get().isMoused(mouseWorldSpace)) return true;

        return false;
    }

    @Override
    public AABB2D getBoundingBox()
    {
        // The rectangle itself is the AABB2D used as its bounding box, so the hover area follows
        // its placed size.
        return this;
    }



}
