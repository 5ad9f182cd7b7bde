/*
 * Places a 3D OBJ model on the 2D track as an editable, collidable object whose settings are
 * exposed as properties. Derived state is cached and rebuilt only when needed: the loaded model,
 * the transform matrix, one mesh per face material, the materials, the collision edges and the
 * visual radius. Property changes and the editor setters only raise outdated flags, and the
 * validate methods rebuild whatever a caller needs next. Meshes are registered with the track's
 * placeableModelRenderer, and their materials are deduplicated through a static cache that all
 * instances share. Each endStep fades the model in or out according to its distance cull and
 * recomputes whether it is on screen, and testCollisions applies the configured behavior when a
 * truck touches the model's edges.
 */
package mini.track.placeable;

import audio.Audio;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL;

import fenlanix.entity.py.PropertyOwner;
import fenlanix.util.PassThroughStringProcessor;
import fenlanix.util.tex.Texture;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mini.owg.OwgEntity2D;
import mini.track.OnPlayerCollisionBehavior;
import mini.track.PlaceableModelMapType;
import mini.track.Solid;
import mini.track.Track;
import mini.track.TrackCamera;
import mini.track.Truck;
import mini.track.fx.Explosion;
import mini.track.graphics.PlaceableModelRenderer;
import mini.track.graphics.TextureTransparencyTester;
import mini.track.graphics.TrackMaterial;
import mini.track.graphics.TrackMaterialComparator;
import mini.track.graphics.TrackMesh;
import mini.track.graphics.TrackShader;
import mini.track.util.EdgeCollisionData;
import mini.track.util.EdgeCollisionDataGenerator;
import mini.track.util.ObjModelXYRadiusEstimator;
import mini.track.util.OnScreenTester;

import owg.util.Calc;
import owg.util.data.property.Property;
import owg.util.data.property.PropertyImmutable;
import owg.util.data.property.PropertyModifier;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Disposable;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.SP;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.opengl.Armature;
import owg.util.opengl.BlendMode;
import owg.util.opengl.EGL;
import owg.util.opengl.ObjModel;
import owg.util.opengl.TextureLib;

import world.graveyard.Grave;
import world.graveyard.Graveyard;
import world.graveyard.Killable;

/**
 * The entity's pos, angle, xScale and yScale come from the superclass, and the editor changes them
 * only through setLocation, setAngle and setScale, so every such edit also marks the transform
 * stale.
 */
@PropertyOwner
public class PlaceableModel extends OwgEntity2D implements Placeable2D, Scaleable2D, Rotateable2D, PropertyModifier<Object>, Solid, Disposable, WithSetZToGround, Ephemeral {

    /**
     * Path of the OBJ file under the models folder; an empty string means no model, and
     * validateModel then leaves model null.
     */
    @SP.Filter(".*\\.obj")
    @SP.FileList(fileTypes = SP.FileList.FileTypes.FILES, folder = "models", stringProcessor = PassThroughStringProcessor.class, recursive = true)
    public final Property<String> modelName;

    /**
     * Height of the model's origin, used both in the transform translation and in the
     * distance-cull position.
     */
    public final Property<Float> z;
    /**
     * A negative value means the z scale is derived from the x and y scales (see getActualZScale);
     * the default of -1 selects that mode.
     */
    public final Property<Float> zScale;

    public final Property<TrackShader> shader = new Property<>(this, TrackShader.class, TrackShader.DEFAULT);
    public final Property<Boolean> alphaTestEnabled = new Property<>(this, false);
    /**
     * Kept within [0, 1] by parameterModification, which rejects values outside that range.
     */
    public final Property<Float> alphaTestThreshold = new Property<>(this, 1f);
    public final Property<Boolean> cullFaceEnabled = new Property<>(this, true);

    public final Property<Float> xAngle = new Property<>(this, 0f);
    public final Property<Float> yAngle = new Property<>(this, 0f);

    @SP.Filter(".*\\.(jpg|jpeg|gif|png|bmp)")
    @SP.FileList(fileTypes = SP.FileList.FileTypes.FILES, folder = "sprites", stringProcessor = TextureLib.TexNameStringProcessor.class, recursive = true)
    @SP.AllowNull
    public final Property<String> textureName = new Property<>(this, String.class, null);

    /**
     * Read by testCollisions, where DO_NOTHING skips all collision work for this model.
     */
    public final Property<OnPlayerCollisionBehavior> onPlayerCollisionBehavior = new Property<>(OnPlayerCollisionBehavior.class, OnPlayerCollisionBehavior.DO_NOTHING);

    public final Property<DistanceCull> distanceCull = new Property<>(DistanceCull.class, DistanceCull.NEVER);

    public final Property<PlaceableModelMapType> mapType = new Property<>(PlaceableModelMapType.LANDMARK);

    public final Property<Boolean> deriveMaterialPropertiesFromMaterialName = new Property<>(false);

    /**
     * Null when modelName is empty; rebuilt by validateModel whenever modelOutdated is set.
     */
    protected ObjModel model;
    private boolean modelOutdated;

    /**
     * Model matrix built by validateTransform from position, z, the three angles and the scales;
     * shared by rendering and collision generation.
     */
    protected MatrixStack transform;
    private boolean transformOutdated;

    /**
     * Collision bounds copied from the last successful EdgeCollisionData; read them through
     * getMinX and related getters, which refresh them first.
     */
    public double minX, minY, maxX, maxY;
    /**
     * Flat array where entries 2k and 2k+1 are the endpoints of one edge; null until collision
     * data has been generated.
     */
    V2D[] edgePairs;
    private boolean collisionDataOutdated;

    /**
     * Last result of the distance cull, set in endStep and used to snap showUnit when the camera
     * jumps.
     */
    private boolean isCulling;

    private Armature armature;

    /**
     * Every cache starts outdated, so the first validate call loads the model, builds the matrix
     * and generates collision data.
     */
    public PlaceableModel(V2D pos) {
        super(pos, Track.OPAQUE_OBJECTS_DEPTH);
        modelName = new Property<>(this, "");
        z = new Property<>(this, 0f);
        zScale = new Property<>(this, -1f);

        transform = new MatrixStack(1, "SolidModelMatrix");

        modelOutdated = true;
        transformOutdated = true;

        edgePairs = null;
        collisionDataOutdated = true;
    }

    /**
     * A new armature requires reloading the model, because the armature is passed to
     * ObjModel.getUnusedInstance.
     */
    public void setArmature(Armature armature) {
        this.armature = armature;
        invalidateModel();
    }

    /**
     * A new model changes the geometry, so the collision edges and the visual radius must be
     * recomputed too.
     */
    private void invalidateModel() {
        modelOutdated = true;
        invalidateCollisionData();
        invalidateVisibleRadius();
    }

    /**
     * Moving, rotating or scaling changes the world-space edges but not the model itself, so only
     * collision data is invalidated here.
     */
    private void invalidateTransform() {
        transformOutdated = true;
        invalidateCollisionData();
    }

    /**
     * Reloads the model right away; destroy marked it outdated, so a revived object gets a fresh
     * instance.
     */
    @Override
    public void revive() {
        super.revive();
        validateModel();
    }

    public void updateModelToArmature() {
        if (model != null)
            model.updateToArmature();
    }

    /**
     * The old instance is released with freeModel before a new one is requested, and the meshes
     * are then invalidated because the face-material count may differ.
     */
    protected void validateModel() {
        if (modelOutdated) {
            freeModel();

            if (modelName.get().isEmpty()) {
                model = null;
            }
            else {
                File modelFile = Track.getModelFile(modelName.get());
                ObjModel.remove(modelFile);

                this.model = ObjModel.getUnusedInstance(BogusCore.egl, modelFile, armature, null, true);
            }

            modelOutdated = false;
            invalidateMeshes();
        }
    }

    private void freeModel() {
        if (model == null) return;
        model.isInUse = false;
        model = null;
    }

    /**
     * Vertices are scaled first, then rotated about X, Y and Z (each about a negated axis), and
     * finally translated to (pos.x, pos.y, z).
     */
    protected void validateTransform() {
        if (transformOutdated) {
            transform.identity();
            transform.translated(pos.x(), pos.y(), z.get());
            transform.rotated(angle, 0, 0, -1);
            transform.rotated(yAngle.get(), 0, -1, 0);
            transform.rotated(xAngle.get(), -1, 0, 0);
            transform.scalef(xScale, yScale, getActualZScale());
            transformOutdated = false;
        }
    }

    /**
     * For example, with zScale -1, xScale 2 and yScale 4 the result is (2 + 4) / 2 = 3; a zScale
     * of 0 or more is used as given.
     */
    public float getActualZScale() {
        return zScale.get() < 0f ? (xScale + yScale) / 2 : zScale.get();
    }

    /**
     * Routes each property change to the cache it affects; it returns oldValue instead of newValue
     * when it rejects an input.
     */
    @Override
    public Object parameterModification(PropertyImmutable<?> param, Object oldValue, Object newValue) {
        if (param == modelName) {
            invalidateModel();
        }
        else if (param == z) {
            invalidateTransform();
        }
        else if (param == zScale) {
            invalidateTransform();
        }
        else if (param == xAngle) {
            invalidateTransform();
        }
        else if (param == yAngle) {
            invalidateTransform();
        }
        else if (param == textureName) {
            // A null texture name switches back to the model's own face materials; any other name
            // switches to one texture for all faces.
            if (newValue == null) {
                useMaterials();
            }
            else {
                useTexture(Texture.create((String) newValue, 0));
            }
        }
        else if (param == alphaTestEnabled) {
            // Only enabling is checked, so alpha testing can always be turned off, but it can be
            // turned on only while the shader is DEFAULT.
            Boolean newValueAsBoolean = (Boolean) newValue;
            if (newValueAsBoolean && shader.get() != TrackShader.DEFAULT) {
                System.err.println("Alpha test is not compatible with non-default shader.");
                return oldValue;
            }
            invalidateMaterials();
        }
        else if (param == alphaTestThreshold) {
            Float newValueAsFloat = (Float) newValue;
            // For example, 1.2 or -0.1 is rejected with a message and the old threshold stays in
            // place.
            if (newValueAsFloat < 0f || newValueAsFloat > 1f) {
                System.err.println("Alpha test threshold must be within the bounds [0, 1]. Got: " + newValueAsFloat);
                return oldValue;
            }
            invalidateMaterials();
        }
        else if (param == cullFaceEnabled) {
            invalidateMaterials();
        }
        else if (param == shader) {
            invalidateMaterials();
        }
        else if (param == deriveMaterialPropertiesFromMaterialName) {
            invalidateMaterials();
        }
        return newValue;
    }

    /**
     * Tentative edits are treated the same as final ones, so the transform follows the editor
     * while dragging.
     */
    @Override
    public void setLocation(double x, double y, boolean tentative) {
        pos.set(x, y);
        invalidateTransform();
    }

    @Override
    public float getAngle() {
        return (float) angle;
    }

    @Override
    public void setAngle(float newAngle, boolean tentative) {
        this.angle = newAngle;
        invalidateTransform();
    }

    @Override
    public void setScale(float newXScale, float newYScale, boolean tentative) {
        // Scale affects the visual radius (used for culling and explosion size) as well as the
        // transform.
        this.xScale = newXScale;
        this.yScale = newYScale;
        invalidateVisibleRadius();
        invalidateTransform();
    }

    @Override
    public float getXScale() {
        return xScale;
    }

    @Override
    public float getYScale() {
        return yScale;
    }

    /**
     * Draws this model's meshes directly with its own GL attribute state, outside the shared
     * renderer's batching; render uses it for the editor's selected or highlighted object.
     */
    public void renderWithoutBatching() {
        validateModel();
        validateTransform();
        validateMeshAndMaterial();

        // The attributes are pushed only after this check, so an object with no model returns
        // without touching GL state.
        if (meshes.isEmpty()) return;
        BogusCore.egl.pushAttribs(-1L);
        BogusCore.egl.resetAttribs(336L);

        BogusCore.egl.swapCullFace();
        BogusCore.egl.setBlendMode(BlendMode.REPLACE);
        BogusCore.egl.setDepthMask(true);
        BogusCore.egl.setDepthTestEnabled(true);

        // The comparator groups meshes whose materials compare equal, so each distinct material is
        // handed to the renderer with all its meshes at once.
        TreeMap<TrackMaterial, List<TrackMesh>> map = new TreeMap<>(TrackMaterialComparator.instance);

        for (int i = 0; i < meshes.size(); i++) {
            TrackMaterial material = getMaterial(i);

            List<TrackMesh> list = map.get(material);
            if (list == null) {
                map.put(material, list = new ArrayList<>());
            }
            list.add(meshes.get(i));
        }

        PlaceableModelRenderer.render(map, PlaceableModelRenderer.Hint.ALWAYS_RENDER);

        BogusCore.egl.popAttribs();
    }

    /**
     * Draws the whole model with materials switched off, under this object's transform and without
     * the fade scaling that mesh rendering applies.
     */
    public void renderTriangles() {
        validateModel();
        validateTransform();

        if (model == null)
            return;

        MatrixStack m = BogusCore.egl.modelviewMatrix();

        m.push();
        m.mult(transform.getArray());


        // The model's useMaterials flag is saved and restored so that this draw does not change
        // how other callers render the same model.
        boolean useMaterials = model.useMaterials;
        model.useMaterials = false;
        model.render();
        model.useMaterials = useMaterials;

        m.pop();
    }

    /**
     * Only refreshes caches and registrations in the normal case; drawing is done by the track's
     * placeableModelRenderer through the meshes, except for the editor's selected or highlighted
     * object.
     */
    @Override
    public void render() {
        validateModel();
        validateTransform();
        validateMeshAndMaterial();

        Editor2D editor = Track.track().editor;
        if (editor.isEditingEnabled()) {
            if (editor.isSelected(this) || editor.getHighlightedObject() == this) {
                renderWithoutBatching();
                return;
            }
        }
    }

    /**
     * Unregisters the meshes and releases the model instance; the isGLThread flag is not used
     * here.
     */
    @Override
    public void dispose(boolean isGLThread) {
        removeMeshes();
        freeModel();
    }

    /////////////////////////////////
    // Materials, Textures, and Meshes
    /////////////////////////////////

    private enum MaterialInstruction {
        /**
         * Each face material keeps its own texture.
         */
        USE_MATERIALS,
        /**
         * One texture, stored in texture, covers every face material.
         */
        USE_SINGLE_TEXTURE,
        /**
         * Textures in faceMaterialTextures override their face materials, and any unlisted index
         * keeps its own.
         */
        USE_MATERIALS_AND_TEXTURES
    }

    private enum TextureMatrixInstruction {
        /**
         * The texture matrix is left untouched.
         */
        DO_NOT_APPLY,
        APPLY_ONCE,
        APPLY_PER_MATERIAL
    }

    /**
     * Selects which branch getTexture takes; set by useMaterials and the useTexture methods.
     */
    private MaterialInstruction materialInstruction = MaterialInstruction.USE_MATERIALS;
    private Texture texture;
    private Map<Integer, Texture> faceMaterialTextures;
    private TextureMatrixInstruction textureMatrixInstruction = TextureMatrixInstruction.DO_NOT_APPLY;
    private MatrixStack textureMatrix;
    private Map<Integer, MatrixStack> textureMatrices;
    private boolean materialsOutdated;
    private boolean meshOutdated;
    private final List<TrackMesh> meshes = new ArrayList<>();

    /**
     * Shared by all instances so that equal settings map to one TrackMaterial object; it is
     * cleared only by free().
     */
    private static final Map<TrackMaterial, TrackMaterial> materialCache = new TreeMap<>(TrackMaterialComparator.instance);
    /**
     * Scratch key that getMaterial fills before each cache lookup; it is overwritten on every call
     * and never stored.
     */
    private static final TrackMaterial tempTrackMaterial = new TrackMaterial();

    private void invalidateMaterials() {
        materialsOutdated = true;
    }

    private void invalidateMeshes() {
        meshOutdated = true;
    }

    /**
     * Drops any single or per-material texture choice; the stored textures stay but are ignored in
     * this mode.
     */
    public void useMaterials() {
        materialInstruction = MaterialInstruction.USE_MATERIALS;
        invalidateMaterials();
    }

    /**
     * A null texture prints a stack trace and leaves the current texture mode unchanged.
     */
    public void useTexture(Texture texture) {
        if (texture == null) {
            new Throwable("Warning: trying to use null texture on " + this).printStackTrace();
            return;
        }
        materialInstruction = MaterialInstruction.USE_SINGLE_TEXTURE;
        this.texture = texture;
        invalidateMaterials();
    }

    /**
     * Switches to mixed mode even after useTexture(Texture); the single texture is then ignored.
     */
    public void useTexture(int faceMaterialIndex, Texture texture) {
        if (texture == null) {
            new Throwable("Warning: trying to use use null texture for faceMaterialIndex " + faceMaterialIndex + " on " + this).printStackTrace();
            return;
        }
        if (faceMaterialTextures == null) {
            faceMaterialTextures = new HashMap<>();
        }
        materialInstruction = MaterialInstruction.USE_MATERIALS_AND_TEXTURES;
        faceMaterialTextures.put(faceMaterialIndex, texture);
        invalidateMaterials();
    }

    /**
     * The texture matrix is read at draw time, so these setters do not invalidate materials.
     */
    public void doNotUseTextureMatrix() {
        textureMatrix = null;
        textureMatrices = null;
        textureMatrixInstruction = TextureMatrixInstruction.DO_NOT_APPLY;
    }

    public void useTextureMatrix(MatrixStack textureMatrix) {
        this.textureMatrix = textureMatrix;
        this.textureMatrices = null;
        this.textureMatrixInstruction = TextureMatrixInstruction.APPLY_ONCE;
    }

    /**
     * Any single matrix set earlier is discarded; indices without a matrix draw with the texture
     * matrix unchanged.
     */
    public void useTextureMatrix(int faceMaterialIndex, MatrixStack textureMatrix) {
        this.textureMatrix = null;
        if (textureMatrices == null) {
            textureMatrices = new HashMap<>();
        }
        textureMatrices.put(faceMaterialIndex, textureMatrix);
        this.textureMatrixInstruction = TextureMatrixInstruction.APPLY_PER_MATERIAL;
    }

    private void invalidateCollisionData() {
        collisionDataOutdated = true;
    }

    /**
     * If the generator returns null, the flag stays set and the bounds keep their previous values,
     * so generation is tried again on the next call.
     */
    private void validateCollisionData() {

        if (!collisionDataOutdated) return;

        validateModel();
        validateTransform();

        EdgeCollisionData edgeCollisionData = EdgeCollisionDataGenerator.generateEdgeCollisionData(model, transform);

        if (edgeCollisionData == null) return;
        applyCollisionData(edgeCollisionData);

        collisionDataOutdated = false;
    }

    /**
     * Sets meshOutdated so the next validateMeshAndMaterial rebuilds the meshes; renderer removal
     * is skipped when no track exists.
     */
    private void removeMeshes() {
        if (Track.track() != null) {
            for (TrackMesh mesh : meshes) {
                Track.track().placeableModelRenderer.remove(mesh);
            }
        }
        meshes.clear();
        meshOutdated = true;
    }

    /**
     * Marking the model outdated before disposing makes revive load a fresh instance rather than
     * reuse the released one.
     */
    @Override
    public void destroy() {
        super.destroy();
        invalidateModel();
        dispose(true);
    }

    /**
     * Call validateModel first, since the mesh count comes from the current model's face
     * materials.
     */
    private void validateMeshAndMaterial() {

        if (meshOutdated) {
            removeMeshes();

            if (model != null) {
                // One mesh per face material of the model
                for (int i = 0; i < model.getFaceMaterials().length; i++)
                    meshes.add(new TrackMeshImpl(i));
            }

            // New meshes are unknown to the renderer, so materials are forced stale to register
            // every mesh below.
            invalidateMaterials();
            meshOutdated = false;
        }

        if (materialsOutdated) {
            for (int i = 0; i < meshes.size(); i++) {
                // Uses the track's renderer, so a track must exist whenever materials are
                // outdated.
                Track.track().placeableModelRenderer.addOrUpdate(meshes.get(i), getMaterial(i));
            }
            materialsOutdated = false;
        }
    }

    /**
     * A handle to one face material of the outer model; it reads the outer object's transform,
     * fade state and texture-matrix settings each time it draws.
     */
    private class TrackMeshImpl implements TrackMesh {

        private final int materialIndex;

        private TrackMeshImpl(int materialIndex) {
            this.materialIndex = materialIndex;
        }

        @Override
        public boolean isOnScreen() {
            return PlaceableModel.this.isOnScreen;
        }

        @Override
        public void render(EGL<? extends GL> egl) {

            // The texture matrix is pushed and popped around the draw so the override does not
            // leak into other meshes.
            switch (textureMatrixInstruction) {
                case DO_NOT_APPLY:
                    renderModelWithModelViewTransform(egl);
                    break;
                case APPLY_ONCE:
                    egl.textureMatrix().push();
                    {
                        egl.textureMatrix().set(textureMatrix.getArray());
                        renderModelWithModelViewTransform(egl);
                    }
                    egl.textureMatrix().pop();
                    break;
                case APPLY_PER_MATERIAL:
                    // Falls back to a plain draw when no matrix was registered for this face
                    // material.
                    MatrixStack textureMatrixForThisMesh = textureMatrices.get(materialIndex);
                    if (textureMatrixForThisMesh == null) {
                        renderModelWithModelViewTransform(egl);
                    }
                    else {
                        egl.textureMatrix().push();
                        {
                            egl.textureMatrix().set(textureMatrices.get(materialIndex).getArray());
                            renderModelWithModelViewTransform(egl);
                        }
                        egl.textureMatrix().pop();
                    }
                    break;
            }
        }

        /**
         * Applies the model matrix on top of the current modelview, plus a uniform shrink while
         * the model is fading.
         */
        private void renderModelWithModelViewTransform(EGL<? extends GL> egl) {
            MatrixStack m = egl.modelviewMatrix();

            m.push();

            m.mult(transform.getArray());

            // Snap the fade state when the camera jumps instead of easing
            if (Track.track().cameraEyeJustJumped) {
                // Without the snap, a culled model would shrink or grow visibly over several steps
                // after a camera cut.
                showUnit = isCulling ? 0 : 1;
            }
            if (showUnit < 0.999f) {
                // The scale follows a quarter sine of showUnit; for example, showUnit 0.5 gives a
                // scale of about 0.707.
                float renderShowUnit = ease(showUnit);
                m.scalef(renderShowUnit, renderShowUnit, renderShowUnit);
            }

            // Materials are turned off because the renderer already set up this mesh's
            // TrackMaterial; the flag is restored for other users of the model.
            boolean pushedUseMaterials = PlaceableModel.this.model.useMaterials;
            PlaceableModel.this.model.useMaterials = false;
            PlaceableModel.this.model.renderMaterial(materialIndex);
            PlaceableModel.this.model.useMaterials = pushedUseMaterials;

            m.pop();
        }

        /**
         * Equal meshes (same outer object and index) always hash alike; for example, id 7 with
         * index 2 gives 7 + 1024 = 1031.
         */
        @Override
        public int hashCode() {
            return (int) PlaceableModel.this.id + materialIndex * 512;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            TrackMeshImpl trackMesh = (TrackMeshImpl) o;
            if (materialIndex != trackMesh.materialIndex) return false;
            // Compares the owning objects by identity, so two objects using the same file still
            // have distinct meshes.
            return PlaceableModel.this == trackMesh.thisPlaceableModel;
        }

        /**
         * Stored so equals can reach another mesh's outer object, which the PlaceableModel.this
         * syntax cannot do.
         */
        private final PlaceableModel thisPlaceableModel = PlaceableModel.this;

    }

    private String getMaterialName(int index) {
        return model.getFaceMaterials()[index].name;
    }

    /**
     * Requires a loaded model except in single-texture mode, and an index within the model's
     * face-material range.
     */
    private Texture getTexture(int index) {
        switch (materialInstruction) {
            case USE_MATERIALS:
                return Texture.create(model.getFaceMaterials()[index]);
            case USE_SINGLE_TEXTURE:
                return this.texture;
            case USE_MATERIALS_AND_TEXTURES:
                final Texture t = faceMaterialTextures.get(index);
                if (t != null) return t;
                return Texture.create(model.getFaceMaterials()[index]);
            default:
                throw new IllegalStateException("Unexpected value: " + materialInstruction);
        }
    }

    /**
     * Fills dest from the current properties, and for a face material the name-derived overrides
     * are applied last so that they win.
     */
    private void applyMaterial(int index, TrackMaterial dest) {
        dest.trackShader = shader.get();
        dest.texture = getTexture(index);

        // Alpha testing is kept only when the texture actually has transparency; an opaque texture
        // always has it off.
        if (TextureTransparencyTester.textureHasTransparency(dest.texture)) {
            dest.alphaTestEnabled = alphaTestEnabled.get();
        }
        else {
            dest.alphaTestEnabled = false;
        }

        dest.alphaTestThreshold = alphaTestThreshold.get();
        dest.cullFaceEnabled = cullFaceEnabled.get();

        if (deriveMaterialPropertiesFromMaterialName.get()) {
            String materialName = getMaterialName(index);
            applyMaterialPropertiesFromMaterialName(dest, materialName);
        }
    }

    /**
     * Reads instructions after the last "__" in the material name, and later checks override
     * earlier ones.
     */
    private static void applyMaterialPropertiesFromMaterialName(TrackMaterial dest, String materialName) {
        int markerIndex = materialName.lastIndexOf("__");
        if (markerIndex == -1)
            return;
        String instructions = materialName.substring(markerIndex);
        // For example, "__MetalLit" first selects METAL and then LIT, so LIT wins; an "Alpha"
        // would override both with DEFAULT.
        if (instructions.contains("Metal")) {
            dest.trackShader = TrackShader.METAL;
            dest.alphaTestEnabled = false;
        }
        if (instructions.contains("DontCull")) {
            dest.cullFaceEnabled = false;
        }
        if (instructions.contains("Lit")) {
            dest.trackShader = TrackShader.LIT;
            dest.alphaTestEnabled = false;
        }
        if (instructions.contains("Alpha")) {
            dest.trackShader = TrackShader.DEFAULT;
            dest.alphaTestEnabled = true;

            // The threshold text starts at the last dot, so "stone__Alpha.5" parses ".5" into 0.5;
            // with no dot the current threshold stays.
            int decimalIndex = instructions.lastIndexOf(".");
            if (decimalIndex == -1) return;

            String thresholdText = instructions.substring(decimalIndex);
            dest.alphaTestThreshold = Float.parseFloat(thresholdText);
        }
    }

    /**
     * Returns the cached instance equal to this index's settings, creating and caching one if none
     * exists, so materials that compare equal are shared.
     */
    private TrackMaterial getMaterial(int index) {
        applyMaterial(index, tempTrackMaterial);
        TrackMaterial material = materialCache.get(tempTrackMaterial);
        if (material != null)
            return material;

        TrackMaterial newMaterial = new TrackMaterial();
        // A fresh copy is cached rather than tempTrackMaterial itself, because the scratch object
        // changes on the next call.
        newMaterial.texture = tempTrackMaterial.texture;
        newMaterial.cullFaceEnabled = tempTrackMaterial.cullFaceEnabled;
        newMaterial.alphaTestThreshold = tempTrackMaterial.alphaTestThreshold;
        newMaterial.alphaTestEnabled = tempTrackMaterial.alphaTestEnabled;
        newMaterial.trackShader = tempTrackMaterial.trackShader;

        materialCache.put(newMaterial, newMaterial);
        return newMaterial;
    }

    /**
     * Empties the material cache shared by all instances.
     */
    public static void free() {
        materialCache.clear();
    }

    /////////////
    // Collision
    /////////////

    private void applyCollisionData(EdgeCollisionData edgeCollisionData) {
        // Overwrites all five collision fields together, so the bounds and the edges always come
        // from the same generation.
        minX = edgeCollisionData.minX;
        minY = edgeCollisionData.minY;
        maxX = edgeCollisionData.maxX;
        maxY = edgeCollisionData.maxY;
        edgePairs = edgeCollisionData.edgePairs;
    }

    /**
     * This getter and the other bound getters regenerate stale collision data before returning, so
     * the bounds follow the latest transform.
     */
    @Override
    public double getMinX() {
        validateCollisionData();
        return minX;
    }

    @Override
    public double getMaxX() {
        validateCollisionData();
        return maxX;
    }

    @Override
    public double getMinY() {
        validateCollisionData();
        return minY;
    }

    @Override
    public double getMaxY() {
        validateCollisionData();
        return maxY;
    }

    /**
     * Returns early for destroyed objects, for DO_NOTHING, and when no edges could be generated.
     */
    @Override
    public void testCollisions(Truck subject) {

        if (isDestroyed()) return;

        OnPlayerCollisionBehavior onPlayerCollisionBehavior = this.onPlayerCollisionBehavior.get();

        if (onPlayerCollisionBehavior == OnPlayerCollisionBehavior.DO_NOTHING)
            return;

        validateCollisionData();

        if (edgePairs == null) return;

        boolean collided = false;

        // Every edge is tested even after a hit, because |= does not short-circuit the testLine
        // calls.
        for (int j = 0; j < edgePairs.length; j += 2) {
            collided |= subject.testLine(edgePairs[j], edgePairs[j + 1], getWallFriction());
        }

        // Endpoints are tested on their own only if no edge was hit.
        if (!collided) {
            for (int j = 0; j < edgePairs.length; j ++) {
                collided |= subject.testPoint(edgePairs[j], getWallFriction());
            }
        }
        if (!collided) return;

        // Destroys the object after an explosion, a sound and a grave entry, and since
        // testCollisions checks isDestroyed first, this happens only once.
        if (onPlayerCollisionBehavior == OnPlayerCollisionBehavior.KILL_DASSDOGG) {
            Audio.play("environment destroy", null, 0.9, null, 1.0);
            new Explosion(Track.track().list(), pos.asV3F().z(z.get() + 3), getVisualRadius() + 3, 30);
            Graveyard.graveyard.graves.add(new Grave(getName(), Killable.DASSDOGG, "Did NOT mean to run you over--that was my bad"));
            destroy();
        }

        // This check is separate from the one above, and each behavior value matches at most one
        // of them.
        if (onPlayerCollisionBehavior == OnPlayerCollisionBehavior.HURT_PLAYER) {
            subject.injure();
        }
    }

    /**
     * Friction passed with every edge and endpoint test against the truck.
     */
    public double getWallFriction() {
        return 0.005;
    }

    //////////
    // Visual radius
    //////////

    private boolean visualRadiusOutdated = true;
    /**
     * The XY radius of the model times the larger absolute scale, refreshed in endStep;
     * getVisualRadius returns the cached value.
     */
    private float visualRadius;

    private void invalidateVisibleRadius() {
        visualRadiusOutdated = true;
    }

    /**
     * For example, an estimated radius of 4 with scales -3 and 2 gives 4 × 3 = 12.
     */
    private void validateVisibleRadius() {
        if (visualRadiusOutdated) {
            visualRadius = ObjModelXYRadiusEstimator.estimateXYRadius(model) * Math.max(Math.abs(xScale), Math.abs(yScale));
            visualRadiusOutdated = false;
        }
    }

    public float getVisualRadius() {
        return visualRadius;
    }

    /**
     * Refreshed each endStep and read by every mesh of this object through isOnScreen.
     */
    protected boolean isOnScreen = true;
    /**
     * Tests a square box of half-width visualRadius around pos; for example, pos (100, 50) with
     * radius 10 tests x 90 to 110 and y 40 to 60.
     */
    private boolean computeIsOnScreen() {
        if (model == null)
            return false;

        float x = (float) pos.x();
        float y = (float) pos.y();

        float minX = x - visualRadius;
        float minY = y - visualRadius;
        float maxX = x + visualRadius;
        float maxY = y + visualRadius;

        // A fully faded model counts as off screen, so its meshes are skipped.
        if (showUnit <= 0)
            return false;

        return OnScreenTester.isOnScreen(minX, minY, maxX, maxY);
    }

    ////////
    // Distance cull
    ////////

    private float showUnit = 1;

    /**
     * The radius is validated before computeIsOnScreen reads it, and showUnit moves 0.1 per step,
     * so a full fade takes ten steps.
     */
    @Override
    public void endStep() {
        validateVisibleRadius();

        isCulling = distanceCull.get().shouldCull(this);
        if (isCulling) {
            // showUnit stays within [0, 1]; the clamp stops repeated steps from going past either
            // end.
            showUnit = Math.max(0, showUnit - 0.1f);
        }
        else {
            showUnit = Math.min(1, showUnit + 0.1f);
        }

        isOnScreen = computeIsOnScreen();
    }

    /**
     * Maps 0 to 0 and 1 to 1 along a quarter sine wave, so the fade changes fastest near its
     * start.
     */
    private static float ease(float x) {
        return Calc.fastSin(x * 3.1415927f / 2);
    }

    /**
     * Decides per step whether a model should fade out, based on the 3D distance from the model's
     * (x, y, z) to the player's track camera.
     */
    public enum DistanceCull {

        NEVER {
            @Override
            public boolean shouldCull(PlaceableModel placeableModel) {
                return false;
            }
        },

        WHEN_FAR {
            @Override
            public boolean shouldCull(PlaceableModel placeableModel) {
                // Compares squared distances, so 250000 means a distance of more than 500 units.
                if (getPlaceableModelPosition(placeableModel).sqDistance(getCameraPosition()) > 250000.0)
                    return true;
                return false;
            }
        },
        WHEN_VERY_FAR {
            @Override
            public boolean shouldCull(PlaceableModel placeableModel) {
                // 1E06 squared means a distance of more than 1000 units.
                if (getPlaceableModelPosition(placeableModel).sqDistance(getCameraPosition()) > 1E06)
                    return true;
                return false;
            }
        };

        /**
         * One vector shared by all constants; each getPlaceableModelPosition call overwrites the
         * value returned by the previous call.
         */
        private static final V3D tempVector = new V3D();

        public abstract boolean shouldCull(PlaceableModel placeableModel);

        private static V3D getPlaceableModelPosition(PlaceableModel placeableModel) {
            return tempVector.set(placeableModel.pos.x(), placeableModel.pos.y(), placeableModel.z.get());
        }

        private static V3D getCameraPosition() {
            TrackCamera trackCamera = Track.track().player.trackCamera;
            return trackCamera.getV3DPos();
        }
    }

}
