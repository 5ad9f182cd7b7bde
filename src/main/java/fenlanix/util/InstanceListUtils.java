/*
 * Helpers over an InstanceList: a stream of the entities of one class, and a pair of invisible
 * entities that bracket a depth range with an orthographic projection. The entity at maxDepth
 * pushes state and installs the projection, and the one at minDepth pops it. The bracket therefore
 * relies on the list rendering maxDepth before minDepth.
 */
package fenlanix.util;

import bogus.core.BogusCore;

import java.awt.Dimension;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;

public class InstanceListUtils {

    /**
     * The stream is parallel, as the second argument is true, so downstream operations must
     * tolerate concurrent execution. Entities that are not of type are dropped and the rest are
     * cast.
     */
    public static <T> Stream<T> getAllOfType(final InstanceList instanceList, final Class<T> type) {
        return StreamSupport.stream(((Iterable<EntityBase>)instanceList::iterator).spliterator(), true)
            .filter(type::isInstance)
            .map(type::cast);
    }

    public static void makeOrthographicProjectionInDepthRange(final InstanceList list, final int minDepth, final int maxDepth, final Dimension orthographicDimension, final boolean isPermanent) {
        // maxDepth must exceed minDepth so the push and pop entities sit at distinct depths; the
        // check runs only when assertions are enabled.
        assert(maxDepth > minDepth);

        // Neither entity is kept in a variable, and each reports isPermanent from the argument.
        new EntityBase(list, maxDepth) {
            @Override
            public void beginStep() {

            }

            @Override
            public void step() {

            }

            @Override
            public void endStep() {

            }

            @Override
            public boolean isPermanent() {
                return isPermanent;
            }

            @Override
            public void render() {
                // Pushes attributes and both matrix stacks before resetting them. ortho passes
                // height as bottom and 0 as top, so (0,0) is the top-left and y grows downward.
                BogusCore.egl.pushAttribs(-6L);
                BogusCore.egl.modelviewMatrix().push();
                BogusCore.egl.projectionMatrix().push();
                BogusCore.egl.resetAttribs(-6L);
                BogusCore.egl.modelviewMatrix().identity();
                BogusCore.egl.projectionMatrix().identity();
                BogusCore.egl.projectionMatrix().ortho(0, (float) orthographicDimension.getWidth(), (float) orthographicDimension.getHeight(), 0, -1, 1);
            }
        };

        new EntityBase(list, minDepth) {
            @Override
            public void beginStep() {

            }

            @Override
            public void step() {

            }

            @Override
            public void endStep() {

            }

            @Override
            public boolean isPermanent() {
                return isPermanent;
            }

            @Override
            public void render() {
                // Undoes exactly what the maxDepth entity pushed. It must run once after that
                // entity on each frame, or the attribute and matrix stacks fall out of balance.
                BogusCore.egl.popAttribs();
                BogusCore.egl.projectionMatrix().pop();
                BogusCore.egl.modelviewMatrix().pop();
            }
        };
    }

}
