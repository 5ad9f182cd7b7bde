/*
 * Draws a placeable textured decal whose final size and pivot come from per-texture metadata in
 * the cafe's repository. The constructor hands the editor-chosen texture to the base class and
 * sets a 128 by 128 base scale. The annotations limit that choice to image files under the sprites
 * folder. renderLerped wraps the base blend-mode render in a model-view transform built from the
 * interpolated state plus that metadata. renderMesh supplies a unit square as the mesh.
 */
package loc.cafe.placeable;

import bogus.core.BogusCore;

import fenlanix.entity.AdvancedDecalBase;

import loc.cafe.Cafe;
import loc.cafe.PatronTexMetadata;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.SP;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class PatronDecal extends AdvancedDecalBase<AdvancedDecalBase.State>
{
    public PatronDecal( InstanceList list,
                        V2D pos,
                        @SP.Filter(".*\\.(jpg|jpeg|gif|png|bmp)") @SP.FileList(fileTypes = SP.FileList.FileTypes.FILES, folder = "sprites", stringProcessor = TextureLib.TexNameStringProcessor.class, recursive = true) String texture,
                        int depth )
    {
        super(list, new State(pos.asV2F()), texture, depth);
        // Base size in world units; the metadata aspect and scale multiply it at render time.
        setScale(128, 128);
    }

    @Override
    public void renderLerped( State lerped )
    {
        // Without a texture there is no name to look metadata up by, so nothing is drawn.
        if (tex == null)
            return;

        final PatronTexMetadata metadata = Cafe.instance(Cafe.class).patronTexMetadataRepository.tex(tex.name);

        MatrixStack mvm = BogusCore.egl.modelviewMatrix();
        mvm.push();
        mvm.translatef(lerped.pos.x(), lerped.pos.y(), 0);
        mvm.rotatef(-lerped.angle, 0, 0, 1);
        // Size is state scale times per-axis aspect unit times metadata scale; e.g. scale 128,
        // aspect x 1 and metadata scale 0.5 give 64 units wide.
        mvm.scalef(lerped.scale.x() * metadata.aspectRatioUnit.x() * metadata.scale, lerped.scale.y() * metadata.aspectRatioUnit.y() * metadata.scale, 1);
        // Applied after scaling, so the offset is in unit-square space and shifts the mesh so the
        // metadata orientation point sits on the position.
        mvm.translatef(-metadata.orientationUnit.x(), -metadata.orientationUnit.y(), 0);

        renderWithBlendMode(lerped);

        // Pairs with the push above; without it the transform would leak into later draws.
        mvm.pop();
    }

    @Override
    protected void renderMesh( State lerped )
    {
        BogusCore.egl.nwSquare.render();
    }
}
