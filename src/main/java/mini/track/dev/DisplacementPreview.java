/*
 * Debug entity that draws a grid of small cubes on the displaced track surface, starting at a
 * fixed position. It shows the heights that TrackDisplacementCalculator returns around that point.
 * Its only work is in render.
 */
package mini.track.dev;

import bogus.core.BogusCore;

import mini.track.util.TrackDisplacementCalculator;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.V2F;
import owg.util.euclidian.V3F;

public class DisplacementPreview extends EntityBase implements Ephemeral
{
    private final V2F pos;

    public DisplacementPreview(InstanceList list, V2F pos)
    {
        super(list);
        this.pos = pos;
    }

    @Override public void beginStep() {

    }

    @Override public void step() {

    }

    @Override public void endStep() {

    }

    @Override public void render() {

        // Attributes are pushed so that turning off depth testing and depth writes here is undone
        // by popAttribs below. The cubes then draw over the terrain without occluding each other.
        BogusCore.egl.pushAttribs(768L);

        BogusCore.egl.setDepthTestEnabled(false);
        BogusCore.egl.setDepthMask(false);

        final V3F cubePosition = new V3F();

        // 16 by 16 samples spaced 2 units apart, covering pos to pos + 30 on each axis. Each cube
        // sits at the surface height z for its x and y.
        for (int i = 0; i < 16; i++)
            for (int j = 0; j < 16; j++) {
                final float x = pos.x() + i*2;
                final float y = pos.y() + j*2;
                final float z = TrackDisplacementCalculator.getZ(x, y);

                cubePosition.set(x, y, z);
                BogusCore.egl.unitCube.render(cubePosition, 0.5f);
            }


        BogusCore.egl.popAttribs();
    }
}
