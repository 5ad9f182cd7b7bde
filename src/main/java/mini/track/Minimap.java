/*
 * Draws the game's minimap as a circular inset that can ease open into a full-screen map, and lets
 * the player pick a world entrance as the targeted world. The constructor bakes terrain and the
 * road, feature, wall and foliage layers into offscreen framebuffers once. Each step recomputes
 * entrance, player and pointer-hit screen positions through the same transform chain render uses
 * (applyMapTransforms followed by applyMapFeatureTransforms), eases the hidden and expanded
 * animation values, and toggles the target on a pointer release. Render reads that step state: it
 * stencils the circle, composites the baked textures one channel at a time, overlays unexplored
 * areas, hints, labels and icons, then draws the card for the pointed entrance.
 */
package mini.track;

import static bogus.core.BogusCore.egl;
import static fenlanix.util.AsdEnvelope.UnitFunction.EXPONENTIAL;
import static fenlanix.util.AsdEnvelope.UnitFunction.INV_EXPONENTIAL;
import static fenlanix.util.AsdEnvelope.UnitFunction.LINEAR;
import static mini.sleuth.game.entities.CellEntity.lerp;
import static owg.util.Calc.fastSin;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL3;

import fenlanix.input.ButtonEdgeState;
import fenlanix.input.EphemeralKeyboardMousePointer;
import fenlanix.input.Pointer;
import fenlanix.input.PointerButton;
import fenlanix.util.AsdEnvelope;
import fenlanix.util.AsdEnvelope.UnitFunction;
import fenlanix.util.opengl.FramebufferObjectBuilder;
import fenlanix.util.opengl.FramebufferObjectContextSwitcher;
import fenlanix.util.opengl.GlBaseInternalFormat;
import fenlanix.util.opengl.GlComponentValue;
import fenlanix.util.opengl.GlFormat;
import fenlanix.util.opengl.GlSizedInternalFormat;
import fenlanix.util.opengl.GlTexParameter2d;
import fenlanix.util.opengl.GlTextureMagFilter;
import fenlanix.util.opengl.GlTextureMinFilter;
import fenlanix.util.opengl.GlTextureWrap;
import fenlanix.util.opengl.GlType;
import fenlanix.util.tex.Texture;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mini.track.graphics.TrackPointerRenderer;
import mini.track.graphics.WallSegmentRenderer;
import mini.track.placeable.PlaceableModel;
import mini.track.placeable.WorldEntrance;
import mini.track.util.BallRepeller;
import mini.track.util.GramesCount;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.euclidian.V3F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.ImmediateModeWrapper;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Medal;
import world.MedalRepository;
import world.World;
import world.WorldUtils;

/**
 * An entity that owns three GL framebuffers; destroy releases them through dispose, so it must run
 * where the GL context is usable.
 */
public class Minimap extends EntityBase implements Disposable, Ephemeral
{
    /**
     * Built once at 512x512 with a depth-stencil attachment so overlapping terrain entities are
     * depth-sorted while baking.
     */
    private final FramebufferObject terrainFramebufferObject;
    /**
     * Half-size (256x256) bake holding roads, features, walls and foliage in the red, green, blue
     * and alpha channels respectively, read back one channel at a time in renderMapFeatures.
     */
    private final FramebufferObject featuresFramebufferObject;
    /**
     * Redrawn with the pointed world's name each time a different entrance becomes pointed.
     */
    private final FramebufferObject titleFramebufferObject;

    private final Rectangle worldBounds;
    /**
     * Length of the world rectangle's diagonal; it sets the zoom of the collapsed minimap in
     * applyMapFeatureTransforms.
     */
    private final double worldDiagonal;

    private final List<WorldEntrance> worldEntrances;
    /**
     * Hint positions in world coordinates, mapped to unit space each frame when drawing the
     * mystery markers.
     */
    private final V2D[] hintPositions;

    /**
     * Aspect factors that keep the longer world side at 1 and shrink the shorter one, so the map
     * is not stretched into a square.
     */
    private final float xMult;
    private final float yMult;

    private final Pointer pointer;

    /**
     * Rises 0.2 per step from 0 after a new target is picked, driving the shrinking target ring on
     * the pointed card.
     */
    private float targetChangeUnit;
    /**
     * Number of repel iterations applied so far while the expanded map is fully open; reset to 0
     * whenever it is not.
     */
    private float repelFactor;

    /**
     * Renders into framebuffers during construction, so it needs a current GL context; worldBounds
     * must have non-zero width and height or position updates are skipped.
     */
    public Minimap(InstanceList instances, int depth, Iterable<? extends EntityBase> terrainEntities, Iterable<? extends EntityBase> featureEntities,
                             Iterable<? extends EntityBase> roads,
                             Iterable<? extends EntityBase> walls, Iterable<? extends EntityBase> foliageEntities,
                             Rectangle worldBounds, List<WorldEntrance> worldEntrances)
    {
        super(instances, depth);

        this.worldBounds = worldBounds;
        this.worldDiagonal = new V2D(worldBounds.width, worldBounds.height).distance(V2D.ZERO);
        this.worldEntrances = worldEntrances;

        this.hintPositions = MapHints.getHintPositions();

        // Example: bounds 800x400 give xMult 1 and yMult 0.5; bounds 400x800 give xMult 0.5 and
        // yMult 1.
        if (worldBounds.width < worldBounds.height)
        {
            xMult = ((float)worldBounds.width) / worldBounds.height;
            yMult = 1;
        }
        else
        {
            xMult = 1;
            yMult = ((float)worldBounds.height) / worldBounds.width;
        }

        this.terrainFramebufferObject = makeTerrainFramebufferObject(BogusCore.egl, terrainEntities, worldBounds, 512, 512);
        this.featuresFramebufferObject = makeMinimapFramebufferObject(BogusCore.egl, featureEntities, roads, walls, foliageEntities, worldBounds, 512, 512);
        this.titleFramebufferObject = makeTitleFramebufferObject(BogusCore.egl);

        // The pointer only follows keyboard input while the expanded map is showing.
        this.pointer = makePointer(instances);

        // Fills the screen position map before the first render, which reads it for every
        // entrance.
        updateScreenPositions();
    }

    /**
     * Private matrix so screen positions can be computed in step without disturbing the GL
     * modelview stack; renderMapFeatures also reuses the transform left here by the last step.
     */
    private final MatrixStack minimapMatrix = new MatrixStack(1, "Minimap work");

    /**
     * Scratch list handed to BallRepeller; it holds the same V2F objects as the screen position
     * map, so any in-place change to them is seen by render.
     */
    private final List<V2F> positions = new ArrayList<>();

    /**
     * Recomputes the screen position of every world entrance and of the player, finds which
     * entrance the pointer is over, and advances the pointed-card fade.
     */
    private void updateScreenPositions()
    {
        // worldCoordinatesToMapUnit divides by both dimensions, so a zero size would yield
        // infinite or NaN positions.
        if (worldBounds.width == 0 || worldBounds.height == 0)
        {
            System.err.println("World bounds must be a rectangle with non-zero dimensions.");
            return;
        }

        // Kept so a change of pointed entrance can be detected and the title texture redrawn only
        // then.
        final WorldEntrance previousPointedEntrance = pointedWorldEntrance;
        pointedWorldEntrance = null;

        final MatrixStack matrix = minimapMatrix;
        // Rebuilt from identity every step because expandedUnit and the player's position and
        // angle change the transform.
        matrix.identity();
        applyMapTransforms(matrix);
        applyMapFeatureTransforms(matrix);

        // Once repelling has run 16 iterations, positions stop being recomputed so the spread-out
        // layout is not overwritten; repelling itself continues until 20.
        if (repelFactor < 16)
        {
            // Sorts the caller's list in place, farthest from the player first, so
            // renderMapFeatures draws nearer entrances on top.
            worldEntrances.sort(Comparator.comparing(o -> o.distanceToPlayer, Comparator.reverseOrder()));

            for (WorldEntrance worldEntrance : worldEntrances)
            {
                V2F screenPosition = worldEntranceScreenPositions.get(worldEntrance);

                // Vectors are created lazily, one per entrance, and reused in later steps.
                if (screenPosition == null)
                    worldEntranceScreenPositions.put(worldEntrance, screenPosition = new V2F());

                // World position to unit square, then through the map transforms into screen
                // space, all in the same stored vector.
                matrix.transform(worldCoordinatesToMapUnit(screenPosition.set(worldEntrance.state.pos.p)).p);
            }
        }

        repelWorldEntranceScreenPositions();

        // Hover picking only happens on the expanded map screen; otherwise pointedWorldEntrance
        // stays null from the reset above.
        if (Track.currentScreen() == PlayState.Screen.EXPANDED_MAP)
        {
            for (Map.Entry<WorldEntrance, V2F> entry : worldEntranceScreenPositions.entrySet())
            {
                V2F position = entry.getValue();

                // Hit radius of 28 pixels; when several entrances are in range, the last one in
                // HashMap iteration order wins.
                if (position.sqDistance(pointer.getPosition().asV2F()) < 28 * 28)
                {
                    pointedWorldEntrance = entry.getKey();
                    pointedWorldEntranceScreenPosition.set(position.x(), position.y());
                }
            }
        }

        // Uses getPlayerMapUnit, which overwrites the shared temp vector.
        matrix.transform(playerScreenPosition.set(getPlayerMapUnit()).p);

        // pointedUnit restarts at 0 whenever the pointed entrance changes or disappears and
        // otherwise grows 0.2 per step, so the card is fully faded in after five steps.
        if (pointedWorldEntrance == null)
        {
            pointedUnit = 0;
        }
        else if (pointedWorldEntrance != previousPointedEntrance)
        {
            pointedUnit = 0;
            updateTitleFramebufferObject(pointedWorldEntrance.getWorld().fullName);
        }
        else
        {
            pointedUnit = Math.min(1, pointedUnit + 0.2f);
        }
    }

    /**
     * Spreads overlapping entrance markers apart, but only while the expanded map is fully open,
     * one iteration per step with a growing factor.
     */
    private void repelWorldEntranceScreenPositions()
    {
        if (!isFullyShowingExpandedMap())
        {
            // Resetting here makes the next expansion lay markers out from their true positions
            // again.
            repelFactor = 0;
            return;
        }

        if (repelFactor >= 20)
            return;

        positions.clear();
        positions.addAll(worldEntranceScreenPositions.values());
        // Post-increment: the first call passes 0, and after 20 calls the early return above stops
        // further work.
        BallRepeller.repel(positions, repelFactor++);
    }

    /**
     * Renders the title centered near the top edge of the 256x64 title texture, scaled up to at
     * most 1.5 times and fitted to the width.
     */
    private void updateTitleFramebufferObject(String title)
    {
        FramebufferObjectContextSwitcher.renderWithContext(BogusCore.egl, titleFramebufferObject, (egl) ->
        {
            float w = titleFramebufferObject.getTextureWidth();

            egl.clearColor(ColorF.BLACK.deriveAlpha(0));
            // Y runs from -height at the bottom to 0 at the top, so the translate to y -2 below
            // places the text just under the top edge.
            egl.projectionMatrix().ortho(0, w, -titleFramebufferObject.getTextureHeight(), 0, -1, 1);

            TTFFontRenderer font = Track.track().ubuntuMono20Font;
            // Text is first cut to 75% of the texture width so that the later scale has room to
            // enlarge it.
            String constrainedText = font.getConstrainedText(title, w * 0.75f, null);
            float tw = font.getStringWidth(constrainedText);
            // Example: width 256 and text width 200 give s = min(1.28, 1.5) = 1.28; text width 100
            // gives s = 1.5.
            float s = Math.min(w / tw, 1.5f);

            egl.modelviewMatrix().translatef(w / 2, -2, 0);
            egl.modelviewMatrix().scalef(s, s, 1);

            font.setColor(ColorF.WHITE);
            font.render(egl, constrainedText, 0, 0, Compass.SOUTH);
        });
    }

    /**
     * Changes source in place and returns it; worldBounds.x/y map to 0 and the far edges to 1,
     * e.g. bounds x -100 width 400 map world x 100 to 0.5.
     */
    private V2F worldCoordinatesToMapUnit(V2F source)
    {
        return source.add(-worldBounds.x, -worldBounds.y).multiply(1f / worldBounds.width, 1f / worldBounds.height);
    }

    /**
     * The swizzle reads every texel as white with only alpha kept, so renderTitle controls the
     * visible color via the current color (black shadow, then white).
     */
    private static FramebufferObject makeTitleFramebufferObject(EGL<? extends GL> glContext)
    {
        return new FramebufferObjectBuilder(256, 64).addRenderTexture(t -> t.setType(GlType.UNSIGNED_BYTE)
                        .setWrapS(GlTextureWrap.CLAMP_TO_EDGE)
                        .setWrapT(GlTextureWrap.CLAMP_TO_EDGE)
                        .setMagFilter(GlTextureMagFilter.LINEAR)
                        .setMinFilter(GlTextureMinFilter.LINEAR)
                        .setFormat(GlFormat.RGBA)
                        .setInternalFormat(GlSizedInternalFormat.RGBA8)
                        .setSwizzle(GlComponentValue.ONE, GlComponentValue.ONE, GlComponentValue.ONE, GlComponentValue.ALPHA)
                        .build(glContext))
                .build(glContext);
    }

    /**
     * Bakes terrain entities into a width x height texture with depth testing, then tints it and
     * overlays a noise pattern.
     */
    private static FramebufferObject makeTerrainFramebufferObject(EGL<? extends GL> glContext, Iterable<? extends EntityBase> terrainEntities, Rectangle worldBounds, int width, int height)
    {
        FramebufferObject terrainFramebufferObject = new FramebufferObjectBuilder(width, height)
            .addRenderTexture(t -> t.setWrapS(GlTextureWrap.CLAMP_TO_EDGE)
                .setWrapT(GlTextureWrap.CLAMP_TO_EDGE)
                .setMagFilter(GlTextureMagFilter.LINEAR)
                .setMinFilter(GlTextureMinFilter.LINEAR)
                .build(glContext))
            .setDepthTexture(t -> t.setType(GlType.UNSIGNED_INT_24_8)
                .setInternalFormat(GlBaseInternalFormat.DEPTH_STENCIL)
                .setFormat(GlFormat.DEPTH_STENCIL)
                .setMagFilter(GlTextureMagFilter.NEAREST)
                .setMinFilter(GlTextureMinFilter.NEAREST))
            .build(glContext);

        // WITH_DEPTH enables depth testing so overlapping terrain resolves by depth instead of
        // draw order.
        renderEntitiesToFramebufferObject(glContext, worldBounds, terrainFramebufferObject, terrainEntities, Mods.WITH_DEPTH);

        FramebufferObjectContextSwitcher.renderWithContext(glContext, terrainFramebufferObject, egl ->
        {
            egl.projectionMatrix().ortho(0, 1, 0, 1, -1, 1);
            // Additive full-screen quad lifts every pixel by a faint yellowish black tint.
            egl.setBlendMode(BlendMode.ADD);
            egl.setColor(ColorF.BLACK.deriveMix(ColorF.YELLOW, 0.1f));
            egl.disableTexture();
            egl.nwSquare.render();
            egl.setColor(ColorF.WHITE);
            egl.enableTexture2D(TextureLib.tex("nearly black noise"), 0);
            MatrixStack txm = egl.textureMatrix();
            txm.push();
            // The noise texture is rotated a quarter of π and tiled 8 times across the map; push
            // and pop keep the texture matrix unchanged for later drawing.
            txm.rotatef(0.7853982f, 0, 0, -1);
            txm.scalef(8, 8, 1);
            egl.nwSquare.render();
            txm.pop();
        });

        return terrainFramebufferObject;
    }

    /**
     * Bakes the four entity groups into the four channels of a half-size texture by drawing each
     * group into a temporary full-size buffer and copying it through a one-channel color mask.
     */
    private static FramebufferObject makeMinimapFramebufferObject(EGL<? extends GL> glContext, Iterable<? extends EntityBase> terrainFeatures,
                                                                  Iterable<? extends EntityBase> roads,
                                                                  Iterable<? extends EntityBase> walls, Iterable<? extends EntityBase> foliageEntities,
                                                                  Rectangle worldBounds, int width, int height)
    {
        // Public static flag raised for the duration of the bake and lowered just before
        // returning.
        isRendering = true;

        // Roads, features, walls and foliage each go into one color channel (red, green, blue, alpha),
        // then a blurred copy of the result is added on top.

        FramebufferObject temporaryFramebufferObject = new FramebufferObjectBuilder(width, height)
            .addRenderTexture(t -> t.setType(GlType.UNSIGNED_BYTE)
                .setWrapS(GlTextureWrap.CLAMP_TO_EDGE)
                .setWrapT(GlTextureWrap.CLAMP_TO_EDGE)
                .setMagFilter(GlTextureMagFilter.LINEAR)
                .setMinFilter(GlTextureMinFilter.LINEAR)
                .setFormat(GlFormat.RGBA)
                .setInternalFormat(GlSizedInternalFormat.RGBA8)
                .setSwizzle(GlComponentValue.ONE, GlComponentValue.ONE, GlComponentValue.ONE, GlComponentValue.ALPHA)
                .build(glContext))
            .build(glContext);

        // Wraps the temporary buffer once; each renderEntitiesToFramebufferObject call below
        // clears and redraws its contents before the copy.
        Texture temporaryTexture = Texture.create(temporaryFramebufferObject);

        // Half the requested size, so the full-size bake is downsampled when copied in.
        FramebufferObject framebufferObject = new FramebufferObjectBuilder(width / 2, height / 2)
            .addRenderTexture(t -> t.setType(GlType.UNSIGNED_BYTE)
                .setWrapS(GlTextureWrap.CLAMP_TO_EDGE)
                .setWrapT(GlTextureWrap.CLAMP_TO_EDGE)
                .setMagFilter(GlTextureMagFilter.LINEAR)
                .setMinFilter(GlTextureMinFilter.LINEAR)
                .setFormat(GlFormat.RGBA)
                .setInternalFormat(GlSizedInternalFormat.RGBA8)
                .build(glContext))
            .build(glContext);

        // Each layer overwrites the temporary buffer, so its copy into the target must follow
        // before the next layer is drawn.
        renderEntitiesToFramebufferObject(glContext, worldBounds, temporaryFramebufferObject, roads, Mods.NONE);
        FramebufferObjectContextSwitcher.renderWithContext(glContext, framebufferObject, egl ->
        {
            egl.setBlendMode(BlendMode.NORMAL);
            egl.projectionMatrix().ortho(0, 1, 0, 1, -1, 1);
            // The mask limits this copy to red; the following copies use green, blue and alpha, so
            // layers never overwrite each other.
            egl.setColorMask(true, false, false, false);

            temporaryTexture.bind2d(egl, 0);

            egl.nwSquare.render();
        });

        renderEntitiesToFramebufferObject(glContext, worldBounds, temporaryFramebufferObject, terrainFeatures, Mods.NONE);
        FramebufferObjectContextSwitcher.renderWithContext(glContext, framebufferObject, egl ->
        {
            egl.setBlendMode(BlendMode.NORMAL);
            egl.projectionMatrix().ortho(0, 1, 0, 1, -1, 1);
            egl.setColorMask(false, true, false, false);

            temporaryTexture.bind2d(egl, 0);

            egl.nwSquare.render();
        });

        renderEntitiesToFramebufferObject(glContext, worldBounds, temporaryFramebufferObject, walls, Mods.NONE);
        FramebufferObjectContextSwitcher.renderWithContext(glContext, framebufferObject, egl ->
        {
            egl.setBlendMode(BlendMode.NORMAL);
            egl.projectionMatrix().ortho(0, 1, 0, 1, -1, 1);
            egl.setColorMask(false, false, true, false);

            temporaryTexture.bind2d(egl, 0);

            egl.nwSquare.render();
        });

        renderEntitiesToFramebufferObject(glContext, worldBounds, temporaryFramebufferObject, foliageEntities, Mods.NONE);
        FramebufferObjectContextSwitcher.renderWithContext(glContext, framebufferObject, egl ->
        {
            egl.setBlendMode(BlendMode.NORMAL);
            egl.projectionMatrix().ortho(0, 1, 0, 1, -1, 1);
            egl.setColorMask(false, false, false, true);

            temporaryTexture.bind2d(egl, 0);

            egl.nwSquare.render();
        });

        // Blurs the combined four-channel texture; the result is added over the sharp copy below,
        // widening each layer so low and high alpha thresholds give halo and core shapes.
        FramebufferObject blur = Track.track().gaussianBlur.blur(() ->
        {
            egl.projectionMatrix().ortho(0, 1, 0, 1, -1, 1);

            Texture.create(framebufferObject).bind2d(egl, 0);
            egl.nwSquare.render();
        }, 2);

        FramebufferObjectContextSwitcher.renderWithContext(glContext, framebufferObject, egl ->
        {
            // REPLACE first redraws the sharp texture over itself, then ADD_PRE adds the blurred
            // copy on top.
            egl.setBlendMode(BlendMode.REPLACE);
            egl.projectionMatrix().ortho(0, 1, 0, 1, -1, 1);

            Texture.create(framebufferObject).bind2d(egl, 0);
            egl.nwSquare.render();

            egl.setBlendMode(BlendMode.ADD_PRE);

            Texture.create(blur).bind2d(egl, 0);
            egl.nwSquare.render();
        });

        // Only the temporary buffer is released; the half-size buffer is returned and owned by the
        // field.
        temporaryFramebufferObject.dispose(glContext);

        isRendering = false;

        return framebufferObject;
    }

    /**
     * Draws entities with an orthographic projection that maps worldBounds exactly onto the
     * framebuffer, clearing it first.
     */
    private static void renderEntitiesToFramebufferObject(EGL<? extends GL> glContext, Rectangle worldBounds, FramebufferObject
            framebufferObject, Iterable<? extends EntityBase> entityBases, Mods mods)
    {
        FramebufferObjectContextSwitcher.renderWithContext(glContext, framebufferObject, egl ->
        {
            // Z range of -256 to 256 bounds which depths survive when depth testing is on.
            egl.projectionMatrix().ortho(worldBounds.x, worldBounds.x + worldBounds.width, worldBounds.y, worldBounds.y +
                worldBounds.height, -256, 256);

            if (mods == Mods.WITH_DEPTH)
            {
                // Depth is cleared to the largest float and tested with LEQUAL.
                egl.clearDepth(Float.MAX_VALUE);
                egl.setDepthFunc(GL.GL_LEQUAL);
                egl.setDepthTestEnabled(true);
                egl.setDepthMask(true);
            }
            else
            {
                egl.setDepthTestEnabled(false);
            }

            egl.setCullFaceEnabled(false);

            // Clearing to transparent black makes uncovered pixels read as zero in every channel.
            egl.clearColor(ColorF.BLACK.deriveAlpha(0));

            // Two passes: the first in the current polygon mode, the second in line mode set at
            // the end of the first; the mode is set back to fill after the second.
            for (int i = 0; i < 2; ++i)
            {
                for (EntityBase entityBase : entityBases)
                {
                    // Wall renderers and placeable models draw just their triangles; any other
                    // entity uses its normal render.
                    if (entityBase instanceof WallSegmentRenderer)
                        ((WallSegmentRenderer)entityBase).renderTriangles();
                    else if (entityBase instanceof PlaceableModel)
                    {
                        // Foliage is only drawn in the second (wireframe) pass
                        if (i == 1 || ((PlaceableModel) entityBase).mapType.get() != PlaceableModelMapType.FOLIAGE)
                            ((PlaceableModel) entityBase).renderTriangles();
                    }
                    else
                        entityBase.render();
                }

                ((GL3) egl.getGL()).glPolygonMode(GL.GL_FRONT_AND_BACK, i == 0 ? GL3.GL_LINE : GL3.GL_FILL);
            }
        });
    }

    /**
     * Raised only while makeMinimapFramebufferObject runs.
     */
    public static boolean isRendering;

    @Override
    public void beginStep()
    {

    }

    /**
     * Starts at 1 so the map grows in from hidden when first shown; expandedUnit starts collapsed.
     */
    private float hiddenUnit = 1;
    private float expandedUnit = 0;

    /**
     * Per-step update: positions first, then animation values, then target picking using the
     * pointed entrance found just now.
     */
    @Override
    public void step()
    {
        updateScreenPositions();

        // Hiding takes 10 steps (0.1 per step) and showing takes 20 (0.05 per step); expanding and
        // collapsing use the same rates.
        if (isHidden())
            hiddenUnit = Math.min(1, hiddenUnit + 0.1f);
        else
            hiddenUnit = Math.max(0, hiddenUnit - 0.05f);

        if (isShowingExpandedMap())
            expandedUnit = Math.min(1, expandedUnit + 0.1f);
        else
            expandedUnit = Math.max(0, expandedUnit - 0.05f);

        // Targets are picked on release of the primary button over an entrance.
        if (pointedWorldEntrance != null && pointer.getEdgeState(PointerButton.PRIMARY) == ButtonEdgeState.JUST_WENT_UP)
        {
            World pointedWorld = pointedWorldEntrance.world.get();
            World targetedWorld = Track.playState().getTargetedWorld();

            // Clicking the already-targeted world clears the target; any other world becomes the
            // new target.
            if (targetedWorld == pointedWorld)
            {
                Track.playState().clearTargetedWorld();
                Audio.stop("target pick");
                Audio.play("target clear", null, 1, null, 1);
            }
            else
            {
                TrackSpawner.numberOfTimesTargetedGrame.adjustBy(1);
                Track.playState().setTargetedWorld(pointedWorld);
                // Blocks auto-clear until the player steps off an entrance, so picking the
                // entrance the player is standing on does not clear it on the next step.
                canClearTargetedWorldEntrance = false;
                Audio.play("target pick", null, 1, null, 1);
                // Restarts the target ring animation on the pointed card.
                targetChangeUnit = 0;
            }
        }

        // Automatically clear the targeted world once the player stands on its entrance
        if (!canClearTargetedWorldEntrance)
        {
            if (!Track.playState().playerIsOnTopOfClosestWorldEntrance())
            {
                // We must first stand off a world entrance to be allowed to clear its target again
                canClearTargetedWorldEntrance = true;
            }
        }
        else if (Track.playState().getClosestWorld() == Track.playState().getTargetedWorld() && Track.playState().playerIsOnTopOfClosestWorldEntrance())
        {
            Track.playState().clearTargetedWorld();
            Audio.play("target autoclear", null, 1, null, 1);
        }

        // Reaches 1 five steps after a pick and stays there.
        targetChangeUnit = Math.min(1, targetChangeUnit + 0.2f);
    }

    /**
     * True only once the expand animation has effectively reached 1; repelling and region labels
     * wait for this.
     */
    public boolean isFullyShowingExpandedMap()
    {
        if (expandedUnit >= 0.999f)
            return true;

        return false;
    }

    /**
     * Map open and close keys are read after the step so the screen state seen in step is
     * unchanged for this frame.
     */
    @Override
    public void endStep()
    {
        if (Track.currentScreen() == PlayState.Screen.EXPANDED_MAP)
        {
            if (Input.checkFrameKey(KeyEvent.VK_M) || Input.checkFrameKey(KeyEvent.VK_BACK_SPACE) || Input.checkFrameKey(KeyEvent.VK_ESCAPE))
            {
                Track.playState().dispatch(PlayState.Action.MINIMIZE_MAP);

                // The close sound plays only if the dispatch actually left the expanded screen.
                if (Track.currentScreen() != PlayState.Screen.EXPANDED_MAP)
                    Audio.play("map close", null,0.9, null,1);
            }
        }
        else
        {
            if (Input.checkFrameKey(KeyEvent.VK_M))
            {
                TrackSpawner.numberOfTimesMapExpanded.adjustBy(1);

                // Snapshot taken on opening; render shows this value, not a live count.
                unlockedGramesCount = GramesCount.getUnlockedGramesCount();
                Track.playState().dispatch(PlayState.Action.EXPAND_MAP);

                if (Track.currentScreen() == PlayState.Screen.EXPANDED_MAP)
                    Audio.play("map open", null,0.9, null,1);
            }
        }
    }

    /**
     * The minimap hides during the instruction and cutscene screens.
     */
    private static boolean isHidden()
    {
        switch (Track.currentScreen())
        {
            case INSTRUCTIONS:
            case CUTSCENE:
                return true;

            default:
                return false;
        }
    }

    private static boolean isShowingExpandedMap()
    {
        if (Track.currentScreen() == PlayState.Screen.EXPANDED_MAP)
            return true;

        return false;
    }

    /**
     * Moves the map origin from the collapsed corner (64, 422) to the expanded position (432,
     * 243); e.g. an eased unit of 0.5 gives (248, 332.5).
     */
    private void applyMapTransforms(MatrixStack mvm)
    {
        final float easedExpandedUnit = UnitFunction.INV_EXPONENTIAL.apply(expandedUnit);
        final int defaultX = 64;
        final int defaultY = 422;
        final float finalX = 432;
        final float finalY = 243;

        final float x = defaultX + ((finalX - defaultX) * easedExpandedUnit);
        final float y = defaultY + ((finalY - defaultY) * easedExpandedUnit);

        mvm.translatef(x, y, 0);
    }

    private void renderMapShape(MatrixStack mvm, float circleRadius)
    {
        // The alpha test threshold grows from 0.19 to 0.94 with expandedUnit, changing which
        // texels of the circle texture pass and so the shape written to the stencil.
        egl.setAlphaTestThreshold(0.19f + (0.75f * expandedUnit));

        egl.enableTexture2D(Track.track().circleTex, 0);
        // Expects the modelview to already be at the map origin.
        mvm.scalef(circleRadius, circleRadius, 1);
        egl.unitSquare.render();
    }

    /**
     * A black disc of northRadius with a white north glyph at 60% of that size on top.
     */
    private void renderNorthMarker(MatrixStack mvm, float northRadius)
    {
        egl.setColor(ColorF.BLACK);
        egl.enableTexture2D(Track.track().circleTex, 0);
        mvm.scalef(northRadius, northRadius, 1);
        egl.unitSquare.render();
        mvm.scalef(0.6f, 0.6f, 1);
        egl.setColor(ColorF.WHITE);
        egl.enableTexture2D(Track.track().northTex, 0);
        egl.unitSquare.render();
    }

    /**
     * Draws the minimap: stencils the circle shape, draws features clipped to it, then draws
     * overlays that are not clipped (north marker, legend, count badge, target, pointed card,
     * pointer).
     */
    @Override
    public void render()
    {
        // Nothing is drawn once the instructions are fully showing.
        if (Track.track().worldChooser.isFullyShowingInstructions())
            return;

        float unit = hiddenEnvelope.value(1 - hiddenUnit);
        // Radius base grows from 128 to 648 as the map expands; the hidden envelope scales it
        // toward zero.
        float multiplier = 128 + (520 * UnitFunction.EXPONENTIAL.apply(expandedUnit));
        float circleRadius = unit * multiplier;

        // Under one pixel the map is effectively hidden, so all GL state changes are skipped.
        if (circleRadius < 1)
            return;

        // Attributes pushed here are restored by the popAttribs at the end of this method.
        egl.pushAttribs(3266L);
        final MatrixStack mvm = egl.modelviewMatrix();

        mvm.push();

            applyMapTransforms(mvm);

            // Color writes are off so this pass only writes stencil value 1 where the circle
            // texture passes the alpha test.
            egl.setColorMask(false, false, false, false);
            egl.setStencilMask(0xFF);
            egl.clearStencil(0);
            egl.setStencilTestEnabled(true);
            egl.setBlendMode(BlendMode.REPLACE);
            egl.setAlphaTestEnabled(true);

            egl.setStencilFunc(GL.GL_ALWAYS, 1, 1);
            egl.setStencilOp(GL2.GL_KEEP, GL2.GL_KEEP, GL2.GL_REPLACE);
            renderMapShape(mvm, circleRadius);

            // Stores the circle center in screen space in the shared temp vector before the matrix
            // is popped.
            mvm.transform(temp.set(0, 0).p);
        mvm.pop();

        // From here, drawing only lands where the stencil holds 1, inside the circle.
        egl.setStencilFunc(GL2.GL_EQUAL, 1, 1);
        egl.setStencilOp(GL2.GL_KEEP, GL2.GL_KEEP, GL2.GL_KEEP);
        egl.setColorMask(true, true, true, true);

        // Cleared each frame; renderMapFeatures sets it if the targeted world's entrance exists.
        targetedWorldScreenPosition = null;

        renderMapFeatures(temp, circleRadius);

        egl.setStencilTestEnabled(false);

        // The north marker's direction turns with the player's angle, offset by a quarter turn.
        double playerAngle = getPlayerAngle() - Math.PI / 2;

        mvm.push();
            applyMapTransforms(mvm);
            mvm.transform(temp.p);

            double xUnit = Math.sin(playerAngle);
            double yUnit = -Math.cos(playerAngle);

            // Keeping the marker at 92.5% of the radius leaves it inside the circle edge.
            final float actualCircleRadius = circleRadius * 0.925f;
            // Shrinks to 0 as the map expands or hides, so the marker only shows on the collapsed
            // minimap.
            float northRadius = 12 * (1 - expandedUnit) * (1 - hiddenUnit);
            float actualNorthRadius = northRadius * 0.75f;

            // Pulls the marker in along its direction if it would pass the left edge or the bottom
            // limit of 486, both inset by the marker radius.
            double length = computeLength(xUnit, yUnit, actualNorthRadius, (486 - actualNorthRadius), temp, actualCircleRadius, 10);

            mvm.translated(xUnit * length, yUnit * length, 0);
            renderNorthMarker(mvm, northRadius);
        mvm.pop();

        // Legend and count badge only appear once expansion passes 1%.
        if (expandedUnit > 0.01)
        {
            final float invExpandedUnit = (1 - expandedUnit);

            egl.enableTexture2D(TextureLib.tex("map legend"), 0);
            egl.setAlphaTestThreshold(0.01f);

            // The legend slides down from y -160 to y 8 as the map expands.
            egl.nwSquare.render(new V2F(696, 8 - (168 * invExpandedUnit)), 160, 80, 1);

            mvm.push();

            // The badge slides in from lower left and rotates one full turn as expandedUnit goes
            // from 0 to 1.
            mvm.translatef(108 - (invExpandedUnit * 200), 436 + (invExpandedUnit * 160), 0);
            mvm.rotatef(expandedUnit * 3.1415927f * 2, 0, 0, 1);

            mvm.scalef(0.85f, 0.85f, 1);

            egl.setAlphaTestThreshold(0.2f);
            egl.enableTexture2D(TextureLib.tex("grames count"), 0);
            // Subimage 0 and subimage 1 are drawn at slightly different offsets and sizes,
            // layering the badge art.
            egl.unitSquare.render(new V3F(0, 4, 0), 81, 45, 1);
            egl.enableTexture2D(TextureLib.tex("grames count"), 1);
            egl.unitSquare.render(new V3F(-2, -3, 0), 86.399994f, 48, 1);

            egl.setAlphaTestThreshold(0.5f);
            Track.track().ubuntuMono20Font.setColor(new ColorF("#E23E2F"));

            mvm.translatef(-5, -7, 0);
            mvm.rotatef(0.025f, 0, 0, 1);
            mvm.scalef(1.6f, 1.6f, 1);

            for (int i = 0; i < 2; ++i)
                Track.track().ubuntuMono20Font.render(egl, unlockedGramesCount + "/" + GramesCount.getTotalGramesCount(), 0, 0, Compass.CENTER);

            mvm.pop();
        }

        // Drawn after the stencil is off so the marker can sit on the circle edge when the target
        // is outside it.
        if (targetedWorldScreenPosition != null)
            renderTarget(targetedWorldScreenPosition, temp, actualCircleRadius);

        if (pointedWorldEntrance != null)
            renderPointedWorldEntrance();

        // Pointer size grows with expansion and shrinks to 30% while an entrance is fully pointed.
        if (expandedUnit > 0.001)
            TrackPointerRenderer.renderPointer(egl, pointer, 32 * expandedUnit * lerp(1, 0.3f, pointedUnit));

        egl.popAttribs();
    }

    /**
     * Draws the target marker, pulled back along the line from the circle center so it stays
     * within the circle radius and above the bottom limit.
     */
    private static void renderTarget(V2F screenPosition, V2F circleScreenPosition, float circleScreenRadius)
    {
        egl.setAlphaTestThreshold(0.4f);
        float targetScreenRadius = 16;

        // The direction is taken from a clone so the stored position is kept for the next frame.
        V2F unit = screenPosition.clone().sub(circleScreenPosition).normalize();
        double length = computeLength(unit.x(), unit.y(), 0, 486, circleScreenPosition, circleScreenRadius, 10);

        // Example: target 300 pixels from center with a limit of 200 is redrawn at 200 pixels in
        // the same direction.
        if (screenPosition.distance(circleScreenPosition) > length)
            screenPosition = unit.multiply((float)length).add(circleScreenPosition);

        egl.enableTexture2D(TextureLib.tex("map target"), 0);
        egl.unitSquare.render(screenPosition, targetScreenRadius);
    }

    /**
     * Draws the hover card for the pointed entrance: patterned background, medal row, slanted
     * title with shadow, enlarged icon and, if targeted, the animated target ring.
     */
    private void renderPointedWorldEntrance()
    {
        final MatrixStack mvm = egl.modelviewMatrix();

        List<Medal> sortedMedals = MedalRepository.getSortedMedals(pointedWorldEntrance.getWorld());

        // Keeps the card's top-left at most 670 right and 440 down, so the 256x64 card stays on
        // screen.
        V2F clampedPosition = pointedWorldEntranceScreenPosition.clone();
        clampedPosition.p[0] = Math.min(670, clampedPosition.p[0]);
        clampedPosition.p[1] = Math.min(440, clampedPosition.p[1]);

        // Opens a stencil and attribute scope that finishRenderPointerCard closes below; the medal
        // row must be drawn between them.
        beginRenderPointedCard(clampedPosition.x(), clampedPosition.y(), 256, 64, Compass.NORTHWEST, pointedUnit);
        egl.setBlendMode(BlendMode.NORMAL);

        mvm.push();
        // Medals start 34 pixels below the card top and are drawn at double scale.
        mvm.translated(clampedPosition.x(), clampedPosition.y() + 34, 0);
        mvm.scalef(2, 2, 1);

        // Local pointedUnit also scales with expansion; it drives the title height and icon growth
        // below.
        float pointedUnit = expandedUnit * this.pointedUnit;

        for (Medal medal : sortedMedals)
        {
            if (medal.isAwarded())
                egl.setColor(ColorF.WHITE);
            else
                egl.setColor(ColorF.BLACK);

            // Each medal is advanced by its width plus a gap: 7, 9 or 11 units (14, 18 or 22
            // pixels at double scale).
            switch (medal.value)
            {
                case SMALL:
                    renderMedalUnitSquare(0, 1);
                    mvm.translatef(4 + 3, 0, 0);
                    break;

                case NORMAL:
                    renderMedalUnitSquare(1, 1);
                    mvm.translatef(8 + 1, 0, 0);
                    break;

                case LARGE:
                    renderMedalUnitSquare(2, 1);
                    mvm.translatef(12 - 1, 0, 0);
                    break;
            }
        }

        mvm.pop();

        finishRenderPointerCard();

        egl.setBlendMode(BlendMode.REPLACE);
        egl.setAlphaTestEnabled(true);

        mvm.push();
        mvm.translatef(clampedPosition.x() + 24,
                       clampedPosition.y() + 16, 0);

        float titleWidth = 160;
        float titleHeight = 40 * pointedUnit;
        // Bounces during the first 30 ticks of the sixtystage counter, two full sine periods, and
        // stays still otherwise.
        float bounceUnit = Track.track().sixtystage >= 30 ? 0 : fastSin(2 * Track.track().sixtystage / 15f * 3.1415927f);
        // Half the title height slants the top edge; the bounce adds up to 3 pixels of sway.
        float xOffset = (titleHeight / 2) + (bounceUnit * 3);

        egl.setColor(ColorF.BLACK);
        egl.setAlphaTestThreshold(0.2f);
        renderTitle(titleWidth, titleHeight, xOffset);

        egl.setColor(ColorF.WHITE);
        egl.setAlphaTestThreshold(0.5f);

        // The white copy is shifted up-left by 2 pixels so the black copy shows as a drop shadow.
        mvm.translatef(-2, -2, 0);
        renderTitle(titleWidth, titleHeight, xOffset);

        mvm.pop();

        // The pointed icon grows up to 20% when fully pointed and expanded.
        float pointedScaleMultiplier = lerp(1, 1 + (pointedUnit * 0.2f), expandedUnit);

        egl.setBlendMode(BlendMode.REPLACE);
        renderWorldEntrance(pointedWorldEntrance, clampedPosition, 16 * pointedScaleMultiplier);

        // The target ring is drawn only when the pointed world is the targeted one.
        if (pointedWorldEntrance.getWorld() != Track.playState().getTargetedWorld())
            return;

        egl.setAlphaTestThreshold(0.4f + (0.6f * (1 - targetChangeUnit)));
        egl.enableTexture2D(TextureLib.tex("map target"), 0);
        // The ring shrinks from 96 to 32 while its alpha threshold drops from 1.0 to 0.4 as
        // targetChangeUnit goes from 0 to 1.
        egl.unitSquare.render(clampedPosition, ((1 - targetChangeUnit) * 64) + (0 + (64 / 2)));
    }

    /**
     * Writes the card shape into the stencil and fills it with a scrolling pattern; every call
     * must be paired with finishRenderPointerCard to pop the pushed attributes.
     */
    private static void beginRenderPointedCard(float x, float y, float w, float h, Compass origin, float alpha)
    {
        final MatrixStack mvm = egl.modelviewMatrix();
        final MatrixStack txm = egl.textureMatrix();

        egl.pushAttribs(3264L);
        egl.clearStencil(0);
        egl.setStencilTestEnabled(true);
        egl.setBlendMode(BlendMode.REPLACE);
        egl.setStencilFunc(GL.GL_ALWAYS, 1, 0xFF);
        egl.setStencilOp(GL2.GL_KEEP, GL2.GL_KEEP, GL2.GL_REPLACE);

        egl.setAlphaTestEnabled(true);
        fastSin(Track.track().sixtystage / 30f * 3.1415927f);
        // Lower alpha raises the threshold, so the fuzzy rounded rectangle shrinks as the card
        // fades out, with a floor of 0.1.
        egl.setAlphaTestThreshold(Math.max(0.1f, (1 - alpha) * 0.9f));
        egl.setColor(ColorF.WHITE.deriveAlpha(alpha));

        float padding = 0.1875f;

        mvm.push();
        mvm.translatef(x, y, 0);
        // Padding enlarges the card on every side, and the origin offset anchors it by the given
        // compass point.
        mvm.scalef(w + (padding * 2), h + (padding * 2), 1);
        mvm.translatef(origin.dx - padding, origin.dy - padding, 0);
        egl.enableTexture2D(Track.track().fuzzyRoundRectTex, 0);
        egl.nwSquare.render();
        mvm.pop();

        // Later drawing is clipped to the card shape written just above.
        egl.setStencilFunc(GL.GL_EQUAL, 1, 0xFF);
        egl.setStencilOp(GL2.GL_KEEP, GL2.GL_KEEP, GL2.GL_KEEP);

        mvm.push();

        // Identity then 864x486 covers the screen, so the pattern fills whatever the stencil lets
        // through.
        mvm.identity();
        mvm.scalef(864, 486, 1);

        txm.push();

        // The pattern scrolls one texture width every 120 steps.
        float unit = (Track.track().currentStep % 120) / 120f;
        txm.translatef(unit, 0, 0);
        txm.rotatef(0.7853982f, 0, 0, -1);
        txm.scalef(6.75f, 3.796875f, 1);
        egl.setAlphaTestEnabled(false);
        egl.setColor(ColorF.WHITE);
        egl.enableTexture2D(TextureLib.tex("characters"), 0);
        egl.nwSquare.render();

        txm.pop();
        mvm.pop();
    }

    /**
     * Closes the attribute scope opened by beginRenderPointedCard.
     */
    private static void finishRenderPointerCard()
    {
        egl.popAttribs();
    }

    /**
     * Draws one medal subimage as a 4 by 8 rectangle times unit, leaving the modelview unchanged.
     */
    private static void renderMedalUnitSquare(int subimage, float unit)
    {
        egl.modelviewMatrix().push();
        egl.modelviewMatrix().scalef(unit * 4, unit * 8, 1);
        egl.enableTexture2D(TextureLib.tex("pixel medal"), subimage);
        egl.unitSquare.render();
        egl.modelviewMatrix().pop();
    }

    /**
     * Returns how far from origin along the unit direction a point can go, up to maximumLength,
     * while staying at x >= minimumX and y <= maximumY.
     */
    private static double computeLength(double xUnit, double yUnit, double minimumX, double maximumY, V2F origin, double maximumLength, int precision)
    {
        // Fast path when the full length already satisfies both limits.
        if (origin.x() + (xUnit * maximumLength) >= minimumX && origin.y() + (yUnit * maximumLength) <= maximumY)
            return maximumLength;

        double left = 0, right = maximumLength;
        double middle = 0;

        // Bisection: an out-of-bounds midpoint shrinks the upper bound, otherwise it raises the
        // lower one; 10 iterations narrow the interval to maximumLength / 1024.
        for (int iter = 0; iter < precision; ++iter)
        {
            middle = (left + right) / 2;
            double x = origin.x() + (xUnit * middle);
            double y = origin.y() + (yUnit * middle);

            if (x < minimumX || y > maximumY)
                right = middle;
            else
                left = middle;
        }

        // Example: origin y 400, direction (0, 1), maximumY 486 and maximumLength 200 converge
        // near 86.
        return middle;
    }

    /**
     * Draws the title texture as a quad whose top edge is shifted right by topXOffset, giving a
     * slanted banner of the given width and height above the current origin.
     */
    private void renderTitle(float width, float height, float topXOffset)
    {
        Texture.create(titleFramebufferObject).bind2d(egl, 0);

        ImmediateModeWrapper<GL3> im = egl.immediateMode();
        im.glBegin(false, GL.GL_TRIANGLE_STRIP, 2, false, 0, 2);

        im.glTexCoord2f(0, 0);
        im.glVertex2f(topXOffset, -height);
        im.glTexCoord2f(1, 0);
        im.glVertex2d(width + topXOffset, -height);
        im.glTexCoord2f(0, 1);
        im.glVertex2d(0, 0);
        im.glTexCoord2f(1, 1);
        im.glVertex2d(width, 0);

        im.glEnd();
    }

    /**
     * Counts regions that RegionKeys does not report as visited.
     */
    private static int getUnvisitedRegionCount()
    {
        int unvisitedRegionCount = 0;

        for (Region region : Track.track().regionManager.getRegions())
        {
            if (RegionKeys.isVisited(region))
                continue;

            ++unvisitedRegionCount;
        }

        return unvisitedRegionCount;
    }

    /**
     * Marks unexplored area in stencil bit 0b10 and draws scrolling question marks only where that
     * bit and the circle bit 0b01 are both set.
     */
    private static void renderUnexploredAreas()
    {
        int unvisitedRegionCount = getUnvisitedRegionCount();

        // With every region visited there is nothing to cover, and the stencil state is left
        // untouched.
        if (unvisitedRegionCount == 0)
            return;

        egl.setColorMask(false, false, false, false);
        // Only bit 0b10 is writable, so the circle bit written earlier survives.
        egl.setStencilMask(0b10);
        egl.setStencilFunc(GL.GL_ALWAYS, 0b11, 0xFF);
        egl.setStencilOp(GL2.GL_KEEP, GL2.GL_KEEP, GL2.GL_REPLACE);

        // Fewer unvisited regions select an earlier subimage; counts past the last subimage use
        // the last one.
        egl.enableTexture2D(Track.track().mapUnexploredTex, Math.min(Track.track().mapUnexploredTex.length - 1, unvisitedRegionCount - 1));
        egl.nwSquare.render();

        // Passes only where both the circle bit and the unexplored bit are set.
        egl.setStencilFunc(GL2.GL_EQUAL, 0b11, 0b11);
        egl.setStencilOp(GL2.GL_KEEP, GL2.GL_KEEP, GL2.GL_KEEP);

        egl.setColorMask(true, true, true, true);
        egl.setColor(ColorF.WHITE);

        MatrixStack txm = egl.textureMatrix();

        txm.push();
        {
            // The question marks drift diagonally with the step counter and are tiled 16 by 12
            // times.
            txm.translatef(-Track.track().currentStep * 0.005f, -Track.track().currentStep * 0.005f, 0f);
            txm.scalef(16.0f, 12.0f, 1f);

            egl.enableTexture2D(TextureLib.tex("question marks"), 0);
            egl.nwSquare.render();
        }
        txm.pop();

        // Restores clipping to the circle alone, ignoring bit 0b10, for the rest of the map
        // drawing.
        egl.setStencilMask(0xFF);
        egl.setStencilFunc(GL2.GL_EQUAL, 0b01, 0b01);
        egl.setStencilOp(GL2.GL_KEEP, GL2.GL_KEEP, GL2.GL_KEEP);
    }

    /**
     * Halo and core colors for the foliage channel.
     */
    private ColorF darkFoliageGreen = new ColorF("#509058");
    private ColorF foliageGreen = new ColorF("#60B060");

    /**
     * Screen position of the targeted world's entrance for this frame, or null if none was found.
     */
    private V2F targetedWorldScreenPosition;

    /**
     * Draws terrain, each baked layer, unexplored areas, hints, region labels, the player and
     * entrance icons, plus the pulse when expanded.
     */
    private void renderMapFeatures(V2F circleOrigin, float circleRadius)
    {
        final MatrixStack mvm = egl.modelviewMatrix();

        // Bounding box of the circle, clamped to a margin around the screen, used to skip entrance
        // icons that cannot be seen.
        float top = Math.max(-16, circleOrigin.y() - circleRadius);
        float left = Math.max(-16, circleOrigin.x() - circleRadius);
        float bottom = Math.min(502, circleOrigin.y() + circleRadius);
        float right = Math.min(880, circleOrigin.x() + circleRadius);

        mvm.push();
            applyMapTransforms(mvm);
            applyMapFeatureTransforms(mvm);

            egl.setBlendMode(BlendMode.REPLACE);
            egl.setColor(ColorF.WHITE);

            // Terrain goes down first with REPLACE as the base for the layers above.
            Texture.create(terrainFramebufferObject).bind2d(egl, 0);
            egl.nwSquare.render();

            Texture texture = Texture.create(featuresFramebufferObject);
            texture.bind2d(egl, 0);
            // The swizzle moves the roads channel into alpha; each layer is then drawn twice, a
            // darker color at a low threshold for the blurred halo and a lighter one at a high
            // threshold for the core.
            GlTexParameter2d.applySwizzleRgba(egl, GlComponentValue.ONE, GlComponentValue.ONE, GlComponentValue.ONE, GlComponentValue.RED);

            egl.setColor(ColorF.GRAY);
            egl.setAlphaTestThreshold(0.2f);
            egl.nwSquare.render();

            egl.setColor(ColorF.LTGRAY);
            egl.setAlphaTestThreshold(0.7f);
            egl.nwSquare.render();

            // Walls: the blue channel.
            GlTexParameter2d.applySwizzleRgba(egl, GlComponentValue.ONE, GlComponentValue.ONE, GlComponentValue.ONE, GlComponentValue.BLUE);

            egl.setColor(ColorF.LTGRAY);
            egl.setAlphaTestThreshold(0.0875f);
            egl.nwSquare.render();

            egl.setColor(ColorF.WHITE);
            egl.setAlphaTestThreshold(0.3f);
            egl.nwSquare.render();

            // Features: the green channel.
            GlTexParameter2d.applySwizzleRgba(egl, GlComponentValue.ONE, GlComponentValue.ONE, GlComponentValue.ONE, GlComponentValue.GREEN);

            egl.setColor(ColorF.DKGRAY);
            egl.setAlphaTestThreshold(0.2f);
            egl.nwSquare.render();

            egl.setColor(ColorF.GRAY);
            egl.setAlphaTestThreshold(0.7f);
            egl.nwSquare.render();

            // Foliage: the alpha channel.
            GlTexParameter2d.applySwizzleRgba(egl, GlComponentValue.ONE, GlComponentValue.ONE, GlComponentValue.ONE, GlComponentValue.ALPHA);

            egl.setColor(darkFoliageGreen);
            egl.setAlphaTestThreshold(0.3f);
            egl.nwSquare.render();

            egl.setColor(foliageGreen);
            egl.setAlphaTestThreshold(0.9f);
            egl.nwSquare.render();

            texture.unbind2d(egl, 0);

            // Still under the map transform, so the unexplored texture covers the same unit square
            // as the map.
            renderUnexploredAreas();

            egl.enableTexture2D(TextureLib.tex("mystery"), 0);

            // Hint markers are drawn at 60.3% size when collapsed and 90% when fully expanded.
            float markerScale = (1 - ((1 - expandedUnit) * 0.33f)) * 0.9f;

            for (V2D hint : hintPositions)
                egl.unitSquare.render(worldCoordinatesToMapUnit(hint.asV2F()), 0.01625f * markerScale, 0.025f * markerScale, 1);

        mvm.pop();

        // Region names are only drawn on the fully expanded map, and only for visited regions.
        if (isFullyShowingExpandedMap())
        {
            ColorF backMarkerColor = new ColorF("#565343");

            Track.track().ubuntuMono20Font.setColor(backMarkerColor);
            egl.enableTexture2D(Track.track().circleTex, 0);
            egl.setColor(ColorF.WHITE);

            V2F regionMarkerPosition = new V2F();

            for (Region region : Track.track().regionManager.getRegions())
            {
                if (!RegionKeys.isVisited(region))
                    continue;

                // Uses the transform stored by the last updateScreenPositions rather than the
                // current modelview.
                minimapMatrix.transform(worldCoordinatesToMapUnit(regionMarkerPosition.set(region.markerPosition)).p);

                mvm.push();
                    mvm.translatef(regionMarkerPosition.x(), regionMarkerPosition.y(), 0);
                    egl.setAlphaTestThreshold(0.2f);
                    egl.enableTexture2D(Track.track().fuzzyRoundRectTex, 0);
                    egl.unitSquare.render(V2F.ZERO, 64, 8, 1);

                    egl.setAlphaTestThreshold(0.3f);
                    mvm.push();
                        mvm.scalef(0.75f, 0.75f, 1);
                        Track.track().ubuntuMono20Font.render(egl, region.name, 1, 1, Compass.CENTER);
                    mvm.pop();
                mvm.pop();
            }

            Track.track().ubuntuMono20Font.setColor(ColorF.WHITE);
        }

        // The player face sits at the position computed in the last step, 16 pixels in size.
        mvm.push();

            mvm.translatef(playerScreenPosition.x(), playerScreenPosition.y(), 0);
            mvm.scalef(16, 16, 1);
            egl.setColor(ColorF.WHITE);
            egl.setBlendMode(BlendMode.NORMAL);
            egl.enableTexture2D(TextureLib.tex("bogus face"), 0);
            egl.unitSquare.render();

        mvm.pop();
        egl.setBlendMode(BlendMode.REPLACE);

        // The pointed entrance is skipped here because renderPointedWorldEntrance draws it larger
        // on top.
        for (WorldEntrance worldEntrance : worldEntrances)
        {
            if (pointedWorldEntrance == worldEntrance)
                continue;

            V2F screenPosition = worldEntranceScreenPositions.get(worldEntrance);

            // Recorded before the off-screen check so the target marker is still drawn, clamped,
            // when its entrance is outside the view.
            if (Track.playState().getTargetedWorld() == worldEntrance.world.get())
                targetedWorldScreenPosition = screenPosition;

            if (screenPosition.x() < left || screenPosition.y() < top || screenPosition.x() > right || screenPosition.y() > bottom)
                continue;

            // On the collapsed map icons shrink past 96 units of distance and vanish at 256; e.g.
            // distance 176 gives 0.5, a 8-pixel icon. When expanded the distance term is 0, so
            // every icon is 16 / 1.25 = 12.8.
            float distanceUnit = 1 - Calc.limit((((float) worldEntrance.distanceToPlayer - 96) * (1 - expandedUnit)) / 160, 0, 1);
            float scale = (distanceUnit * 16) / Math.max(1, expandedUnit * 1.25f);

            renderWorldEntrance(worldEntrance, screenPosition, scale);
        }

        // The pulse around the player appears only while the map is at least partly expanded.
        if (expandedUnit <= 0)
            return;

        // Phase repeats every 64 steps and is scaled down by expansion, so the ring grows from 16
        // to at most 48.
        float unit = (Track.track().currentStep % 64) / 64f * expandedUnit;
        float alpha = pulseAlpha.value(unit);

        egl.setBlendMode(BlendMode.REPLACE);
        egl.setAlphaTestEnabled(true);

        mvm.push();
            mvm.translatef(playerScreenPosition.x(), playerScreenPosition.y(), 0);
            float scale = 16 + (unit * 32);
            mvm.scalef(scale, scale, 1);

            egl.enableTexture2D(Track.track().bogusPulseTex, 0);
            egl.setColor(ColorF.LTGRAY.deriveAlpha(alpha));
            egl.setAlphaTestThreshold(Math.min(1, unit + 0.05f));
            egl.unitSquare.render();
            egl.enableTexture2D(Track.track().bogusPulseTex, 1);
            egl.setColor(ColorF.GRAY.deriveAlpha(alpha));
            egl.setAlphaTestThreshold(Math.min(1, unit + 0.2f));
            egl.unitSquare.render();
        mvm.pop();
    }

    /**
     * Draws a world icon at pos, wobbling while the player stands on it, with a medal badge in its
     * lower-right corner.
     */
    private void renderWorldEntrance(WorldEntrance worldEntrance, V2F pos, float scale)
    {
        // Null is accepted and draws nothing, which covers entrances without a stored screen
        // position.
        if (worldEntrance == null || pos == null)
            return;

        final MatrixStack mvm = egl.modelviewMatrix();

        World world = worldEntrance.getWorld();

        mvm.push();

            mvm.translatef(pos.x(), pos.y(), 0);
            mvm.scalef(scale, scale, 1);
            egl.setColor(ColorF.WHITE);
            egl.enableTexture2D(getWorldIconTex(world), 0);

            if (isCollidiingWithPlayer(worldEntrance))
            {
                mvm.push();
                // The angle rises over the first 32 steps of each 60-step cycle and then stays at
                // 4π, whose sine is 0, so the icon wobbles twice and rests.
                float radians = Math.min(3.1415927f * 4, ((Track.track().currentStep % 60) / 8f) * 3.1415927f);
                mvm.rotatef(fastSin(radians) * 0.2f, 0, 0, -1);
                egl.unitSquare.render();
                mvm.pop();
            }
            else
            {
                egl.unitSquare.render();
            }

            // The badge sits one icon unit right and down at 62.5% scale.
            mvm.translatef(1, -1, 0);
            mvm.scalef(0.625f, 0.625f, 1);

            int subImage = computeNotificationCircleSubimage(world);

            // Subimage 0 means the world is not yet loaded or still has unawarded medals; only
            // then are the badge circle and its symbol drawn.
            if (subImage == 0)
            {
                egl.setAlphaTestThreshold(0.1f);
                egl.enableTexture2D(TextureLib.tex("notification circle"), subImage);
                egl.unitSquare.render();

                mvm.scalef(0.825f, 0.825f, 1);
                egl.setColor(ColorF.WHITE);
                egl.setAlphaTestThreshold(0.67f);
                egl.enableTexture2D(Track.track().symbolsTex, computeSymbolsSubimage(world));
                egl.unitSquare.render();
            }

        mvm.pop();
    }

    /**
     * True only when this entrance is the closest one and the player is standing on it.
     */
    private static boolean isCollidiingWithPlayer(WorldEntrance worldEntrance)
    {
        if (Track.playState().closestWorldEntrance == worldEntrance)
        {
            if (Track.playState().playerIsOnTopOfClosestWorldEntrance())
                return true;
        }

        return false;
    }

    /**
     * Falls back to the "dummy" texture when no icon is registered under the world's name.
     */
    public static Tex getWorldIconTex(World world)
    {
        Tex tex;

        if ((tex = TextureLib.tex("icon " + world.name())) != null)
            return tex;

        return TextureLib.tex("dummy");
    }

    /**
     * Picks the badge symbol: 0 for an unloaded world, 11 when no medals remain, the count itself
     * for 1 to 9, and 10 for ten or more.
     */
    private static int computeSymbolsSubimage(World world)
    {
        if (!world.hasBeenLoaded())
            return 0;

        int unawardedMedalsCount = WorldUtils.countUnawardedMedals(world);

        switch (unawardedMedalsCount)
        {
            case 0: return 11;
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            case 4: return 4;
            case 5: return 5;
            case 6: return 6;
            case 7: return 7;
            case 8: return 8;
            case 9: return 9;
            default: return 10;
        }
    }

    /**
     * Returns 1 only for a loaded world with no unawarded medals, otherwise 0.
     */
    private static int computeNotificationCircleSubimage(World world)
    {
        if (!world.hasBeenLoaded())
            return 0;

        int unawardedMedalsCount = WorldUtils.countUnawardedMedals(world);

        if (unawardedMedalsCount == 0)
            return 1;

        return 0;
    }

    /**
     * Appended to applyMapTransforms: rotates, scales and then translates so the focus point in
     * unit map space lands on the map origin.
     */
    private void applyMapFeatureTransforms(MatrixStack matrixStack)
    {
        // Collapsed, the map centers on the player; expanded, on the middle of the world.
        V2F origin = lerp(getPlayerMapUnit(), new V2F(0.5f, 0.5f), expandedUnit);

        double defaultAngle = Calc.dirDiff(getPlayerAngle(), 1.5707963705062866);
        // Rotation follows the player's heading when collapsed and fades to 0, north up, as the
        // map expands.
        matrixStack.rotated(defaultAngle * (1 - expandedUnit), 0, 0, -1);

        float unexpandedScale = (float) worldDiagonal / 2.19f;
        float expandedScale = (yMult > xMult ? 1 : xMult / yMult) * 449.55002f;
        // Scale moves from the diagonal-based collapsed zoom to the fixed expanded zoom, further
        // multiplied by the aspect factors.
        float scale = lerp(unexpandedScale, expandedScale, expandedUnit);
        matrixStack.scalef(scale * xMult, scale * yMult, 1);
        matrixStack.translatef(-origin.x(), -origin.y(), 0);
    }

    private double getPlayerAngle()
    {
        return Track.track().player.angle;
    }

    /**
     * Returns the shared temp vector, so callers must copy the value before temp is used again.
     */
    private V2F getPlayerMapUnit()
    {
        worldCoordinatesToMapUnit(temp.set(Track.track().player.pos.p));
        return temp;
    }

    @Override
    public void destroy()
    {
        super.destroy();
        // Releases the framebuffers as soon as the entity is destroyed.
        dispose(true);
    }

    /**
     * Disposes all three framebuffers through the global GL wrapper whatever isGLThread holds.
     */
    @Override
    public void dispose(boolean isGLThread)
    {
        terrainFramebufferObject.dispose(BogusCore.egl);
        featuresFramebufferObject.dispose(BogusCore.egl);
        titleFramebufferObject.dispose(BogusCore.egl);
    }

    /**
     * Keyboard movement of the pointer applies only while the expanded map is on screen.
     */
    private static Pointer makePointer(InstanceList instanceList)
    {
        return new EphemeralKeyboardMousePointer(instanceList) {
            @Override
            protected boolean shouldApplyKeyboardPosition()
            {
                return isShowingExpandedMap();
            }
        };
    }

    /**
     * False after a target pick until the player is off every entrance; auto-clearing needs it
     * true.
     */
    private boolean canClearTargetedWorldEntrance;

    /**
     * Entrance screen positions written by updateScreenPositions and read by render; entries are
     * created on first use and never removed.
     */
    private final Map<WorldEntrance, V2F> worldEntranceScreenPositions = new HashMap<>();

    private V2F playerScreenPosition = new V2F();
    /**
     * Scratch vector shared by getPlayerMapUnit and render; any call to getPlayerMapUnit
     * overwrites it.
     */
    private V2F temp = new V2F();

    /**
     * 0 to 1 fade of the pointed-entrance card, reset whenever the pointed entrance changes.
     */
    private float pointedUnit = 0;
    private WorldEntrance pointedWorldEntrance;
    private V2F pointedWorldEntranceScreenPosition = new V2F();

    /**
     * Chooses whether renderEntitiesToFramebufferObject enables depth testing.
     */
    private enum Mods
    {
        NONE,
        WITH_DEPTH
    }

    /**
     * Set only when the map is opened with M, from GramesCount.
     */
    private int unlockedGramesCount;

    /**
     * Maps 1 - hiddenUnit to the factor that scales the circle radius in render.
     */
    private static final AsdEnvelope hiddenEnvelope = new AsdEnvelope(0,INV_EXPONENTIAL, 0.4875f,0.5f, 0.025f,1,EXPONENTIAL, 0.4875f);
    /**
     * Maps the pulse phase to the alpha of the ring drawn around the player.
     */
    private static final AsdEnvelope pulseAlpha = new AsdEnvelope(0,INV_EXPONENTIAL, 0.1f, 1, 0.8f, 0, LINEAR, 0.1f);
}
