package loc.cafe.placeable;

import bogus.core.BogusCore;

import fenlanix.entity.Placeholder;

import loc.cafe.Bogus;
import loc.cafe.Cafe;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;

public class BogusPlaceholder extends Placeholder implements Scaleable2D
{

    public BogusPlaceholder(InstanceList list, V2D pos, int depth)
    {
        // The unit scale and zero angle are fixed starting values given to Placeholder. The
        // position comes from where the placeholder is put.
        super(list, pos, new V2F(1, 1), 0.0f, depth);
    }

    @Override
    protected void renderImpl()
    {
        Bogus.renderBogusona(
                BogusCore.egl.modelviewMatrix(), Cafe.instance(Cafe.class));
    }


}
