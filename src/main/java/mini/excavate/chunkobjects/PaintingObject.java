/*
 * Keeps a painting block in a chunk as a chunk object that stores a facing direction and draws a
 * textured model. One constructor restores a painting from a stream and requires the painting
 * block to already be in the chunk. The other places a new painting into an air cell and writes
 * the block itself. dumpImpl writes exactly the one int that the stream constructor reads back, so
 * the two must change together. render picks the texture from PAINTING_TEXTURES_BY_ID by class id
 * and rotates the model by direction.
 */
package mini.excavate.chunkobjects;

import bogus.core.BogusCore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import mini.excavate.Chunk;
import mini.excavate.PlacementException;
import mini.excavate.PlayerInventory;
import mini.excavate.Point3;
import mini.excavate.cubes.Cube;

import owg.util.euclidian.MatrixStack;
import owg.util.opengl.Material;
import owg.util.opengl.Mtllib;
import owg.util.opengl.ObjModel;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;

public class PaintingObject extends ChunkObject {

    public final int direction;

    /**
     * Cube ordinals double as the class ids that key the texture map below.
     */
    public static final int PAINTING1_ID = Cube.PAINTING1.ordinal();
    public static final int PAINTING2_ID = Cube.PAINTING2.ordinal();
    public static final Set<Integer> IDS = new HashSet<>(Arrays.asList(
            PAINTING1_ID,
            PAINTING2_ID
    ));

    /**
     * Maps each painting cube ordinal to a texture name for render; an id missing here makes
     * render pass null to TextureLib.tex.
     */
    public static final Map<Integer, String> PAINTING_TEXTURES_BY_ID;

    static {
        PAINTING_TEXTURES_BY_ID = new HashMap<>();
        PAINTING_TEXTURES_BY_ID.put(PAINTING1_ID, "painting1");
        PAINTING_TEXTURES_BY_ID.put(PAINTING2_ID, "painting2");
    }

    public PaintingObject(int id, Chunk chunk, Point3 baseOffset, DataInputStream din) throws IOException, PlacementException {
        super(id, chunk, baseOffset);
        this.direction = din.readInt();

        // Loading fails unless the chunk already holds this painting's block id at the base
        // offset, so the chunk's blocks must be in place before this runs.
        if(chunk.get(baseOffset) != id){
            throw new PlacementException("There are no painting blocks at this position!");
        }

        chunk.addObject(baseOffset, this);
    }

    public PaintingObject(int id, Chunk chunk, Point3 baseOffset, int direction) throws PlacementException {
        super(id, chunk, baseOffset);
        this.direction = direction;

        // A new painting needs an air cell; the block id is written only after the object is
        // registered.
        if(chunk.get(baseOffset) != Cube.AIR.ordinal()){
            throw new PlacementException("Painting is obstructed...");
        }

        chunk.addObject(baseOffset, this);
        chunk.set(baseOffset, id, null);
    }

    @Override
    protected void dumpImpl(DataOutputStream dos) throws IOException {
        dos.writeInt(direction);
    }

    @Override
    public long getUID() {
        // Every painting returns -1, so the item dropped by CubeWithChunkObjectImpl.destroy
        // carries UID -1.
        return -1;
    }

    @Override
    public boolean canInteract(PlayerInventory inventory) {
        return false;
    }

    @Override
    public boolean interact(PlayerInventory inventory) {
        return false;
    }

    @Override
    public void unload() {
    }

    @Override
    public void destroyImpl() {
        // Clears the cell that the placing constructor filled.
        baseChunk.clear(baseOffset.x, baseOffset.y, baseOffset.z, null);
    }

    @Override
    public void step() {
    }

    @Override
    public void render(boolean useMaterials) {
        ObjModel model = ObjModel.get(BogusCore.egl, Global.contentRelative("painting.obj"), null, null);
        MatrixStack mv = BogusCore.egl.modelviewMatrix();
        mv.push();
        mv.translated(baseChunk.getWorldX() + baseOffset.x, baseChunk.getWorldY() + baseOffset.y, baseOffset.z );
        // Shifting by half a cube moves the pivot to the cube centre, so the rotation below turns
        // the model in place.
        mv.translatef(0.5f, 0.5f, 0.5f);
        // Quarter turns about -z: direction 0 gives π/2, direction 1 gives π, and direction 3
        // gives 2π, a full turn.
        mv.rotatef(((float) (direction + 1)) * ((float) Math.PI) / 2, 0, 0, -1);
        model.useMaterials = useMaterials;
        if(useMaterials) {
            // Swaps the diffuse texture of the model's "Image" material for this painting's
            // texture and puts the old one back after rendering, so the next user of that material
            // sees its previous texture.
            Material mat = Mtllib.getMaterial(model.getMaterial(), "Image");
            Tex oldTex = mat.diffuseTex;
            mat.diffuseTex = TextureLib.tex(PAINTING_TEXTURES_BY_ID.get(getClassID()));
            model.render();
            mat.diffuseTex = oldTex;
        } else {
            // Without materials the two material groups are drawn separately, and the texture
            // matrix is reset to identity between them.
            model.renderMaterial(0);
            BogusCore.egl.textureMatrix().identity();
            model.renderMaterial(1);
        }
        mv.pop();
    }

}
