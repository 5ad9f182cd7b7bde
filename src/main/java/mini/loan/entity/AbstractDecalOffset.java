/*
 * Contract for editor-placeable entities that give a position offset to linked decals. The static
 * helper builds the decal link set an implementer exposes, and that set refuses links back to the
 * implementer itself.
 */
package mini.loan.entity;

import mini.pacman.Decal;

import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.LinkSet;
import owg.util.euclidian.V2D;

public  interface AbstractDecalOffset extends Placeable2D {

    static LinkSet<AbstractDecalOffset, Decal> getLinkSet(final AbstractDecalOffset a) {
        return new LinkSet<AbstractDecalOffset, Decal>(a, Decal.class, LinkConstraints.noSelfReferences);
    }

    V2D getOffsetFor(Decal decal);

}
