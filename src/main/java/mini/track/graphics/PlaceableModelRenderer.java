/*
 * Draws placed track meshes grouped by material so that GL state changes only between groups.
 * addOrUpdate and remove keep two indexes in step: materialBatches maps each material to its
 * meshes in TrackMaterialComparator order, and meshMaterials maps each mesh back to its material
 * so it can be moved or removed. render picks a Hint from the editor state and passes the batches
 * to the static render, which sets the first drawn group's state in full and afterwards changes
 * only what differs from the previous group.
 */
package mini.track.graphics;

import bogus.core.BogusCore;

import fenlanix.util.tex.TextureComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mini.track.Track;

import owg.util.data.IOrderHashSet;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.opengl.BlendMode;

public class PlaceableModelRenderer extends EntityBase
{
    public PlaceableModelRenderer(InstanceList instanceList, int depth)
    {
        super(instanceList, depth);
    }

    /**
     * Materials that compare equal share one batch, keyed by whichever was added first; batches
     * emptied by remove stay in the map and are skipped when drawing.
     */
    private final TreeMap<TrackMaterial, IOrderHashSet<TrackMesh>> materialBatches =
            new TreeMap<>(TrackMaterialComparator.instance);

    /**
     * Reverse index used to find a mesh's current batch.
     */
    private final Map<TrackMesh, TrackMaterial> meshMaterials = new HashMap<>();

    /**
     * Returns true only if the mesh was registered and its batch still held it.
     */
    public boolean remove(final TrackMesh trackMesh)
    {
        final TrackMaterial previousMaterial = meshMaterials.remove(trackMesh);
        if(previousMaterial != null)
            return tryRemove(materialBatches.get(previousMaterial), trackMesh);
        return false;
    }

    public void addOrUpdate(final TrackMesh trackMesh, final TrackMaterial trackMaterial)
    {
        final TrackMaterial previousMaterial = meshMaterials.get(trackMesh);
        // A material that compares equal to the current one leaves the mesh where it is, even when
        // it is a different object.
        if(previousMaterial != null
                && TrackMaterialComparator.instance.compare(previousMaterial, trackMaterial) == 0)
            return;

        // Otherwise the mesh leaves its old batch before joining the new one, so it is never in
        // two batches.
        if(previousMaterial != null) // ok it was a move
            tryRemove(materialBatches.get(previousMaterial), trackMesh);

        meshMaterials.put(trackMesh, trackMaterial);

        IOrderHashSet<TrackMesh> batch = materialBatches.get(trackMaterial);
        if(batch == null)
            materialBatches.put(trackMaterial, batch = new IOrderHashSet<>());

        batch.add(trackMesh);
    }

    /**
     * Treats a missing batch as nothing to remove.
     */
    private static <T> boolean tryRemove(final Collection<T> collection, final T remove)
    {
        if(collection == null) return false;
        return collection.remove(remove);
    }

    @Override
    public void render()
    {
        BogusCore.egl.pushAttribs(-1);
        BogusCore.egl.resetAttribs(336L);
        BogusCore.egl.swapCullFace();
        BogusCore.egl.setBlendMode(BlendMode.REPLACE);
        BogusCore.egl.setDepthMask(true);
        BogusCore.egl.setDepthTestEnabled(true);

        // While editing, every mesh is drawn; otherwise meshes reporting themselves off screen are
        // skipped.
        render(materialBatches, Track.track().editor.isEditingEnabled()
                ? Hint.ALWAYS_RENDER
                : Hint.SKIP_NOT_ONSCREEN);

        BogusCore.egl.popAttribs();
    }

    /**
     * SKIP_NOT_ONSCREEN returns the shared tempTrackMeshes list, so each result is valid only
     * until the next call; ALWAYS_RENDER returns the batch itself.
     */
    private static Collection<? extends TrackMesh> computeTrackMeshes(
            final Collection<? extends TrackMesh> collection,
            final Hint hint)
    {
        switch(hint)
        {
            case SKIP_NOT_ONSCREEN:
                tempTrackMeshes.clear();
                for(final TrackMesh trackMesh : collection)
                    if(trackMesh.isOnScreen()) tempTrackMeshes.add(trackMesh);
                return tempTrackMeshes;
            case ALWAYS_RENDER:
                return collection;
            default:
                throw new IllegalStateException("Unexpected value: " + hint);
        }
    }

    /**
     * Only state that differs between consecutive drawn batches is changed; for batches A and B
     * that share shader, alpha settings and texture but differ in culling, moving from A to B only
     * calls setCullFaceEnabled.
     */
    public static void render(
            final Map<? extends TrackMaterial, ? extends Collection<? extends TrackMesh>> materialBatches,
            final Hint hint)
    {
        TrackMaterial previousMaterial = null;
        for(final Map.Entry<? extends TrackMaterial, ? extends Collection<? extends TrackMesh>> materiaBatchPair : materialBatches
                .entrySet())
        {
            final Collection<? extends TrackMesh> toRender =
                    computeTrackMeshes(materiaBatchPair.getValue(), hint);
            // Empty or fully off-screen batches are skipped and do not become previousMaterial.
            if(toRender.isEmpty()) continue;
            final TrackMaterial currentMaterial = materiaBatchPair.getKey();

            if(previousMaterial == null) // nothing bound yet
            {
                currentMaterial.trackShader.enable(BogusCore.egl);
                // Alpha testing is switched only for the DEFAULT shader.
                if(currentMaterial.trackShader == TrackShader.DEFAULT)
                    BogusCore.egl.setAlphaTestEnabled(currentMaterial.alphaTestEnabled);
                currentMaterial.texture.bind2d(BogusCore.egl, 0);
                BogusCore.egl.setCullFaceEnabled(currentMaterial.cullFaceEnabled);
                BogusCore.egl.setAlphaTestThreshold(currentMaterial.alphaTestThreshold);
            }
            else // only change what differs from the previous material
            {
                if(previousMaterial.trackShader != currentMaterial.trackShader)
                    currentMaterial.trackShader.enable(BogusCore.egl);

                if(previousMaterial.alphaTestEnabled != currentMaterial.alphaTestEnabled
                        && currentMaterial.trackShader == TrackShader.DEFAULT)
                    BogusCore.egl.setAlphaTestEnabled(currentMaterial.alphaTestEnabled);

                // Textures are compared with TextureComparator rather than by identity, so
                // textures it judges equal are not rebound.
                if(0 != TextureComparator.instance.compare(
                        previousMaterial.texture, currentMaterial.texture))
                {
                    previousMaterial.texture.unbind2d(BogusCore.egl, 0);
                    currentMaterial.texture.bind2d(BogusCore.egl, 0);
                }

                if(previousMaterial.cullFaceEnabled != currentMaterial.cullFaceEnabled)
                    BogusCore.egl.setCullFaceEnabled(currentMaterial.cullFaceEnabled);

                if(previousMaterial.alphaTestThreshold != currentMaterial.alphaTestThreshold)
                    BogusCore.egl.setAlphaTestThreshold(currentMaterial.alphaTestThreshold);
            }

            for(TrackMesh trackMesh : toRender)
                trackMesh.render(BogusCore.egl);

            previousMaterial = currentMaterial;
        }

        // Leaves no texture bound from the last drawn batch.
        if(previousMaterial != null)
            previousMaterial.texture.unbind2d(BogusCore.egl, 0);

        // Drops the references gathered for the last batch.
        tempTrackMeshes.clear();
    }

    @Override
    public void beginStep() {}

    @Override
    public void step() {}

    @Override
    public void endStep() {}

    /**
     * Chooses whether computeTrackMeshes filters each batch by isOnScreen.
     */
    public enum Hint
    {
        SKIP_NOT_ONSCREEN, ALWAYS_RENDER;
    }

    /**
     * Shared by every caller of the static render, so calls must not overlap.
     */
    private static List<TrackMesh> tempTrackMeshes = new ArrayList<>();
}
