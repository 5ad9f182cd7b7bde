/*
 * Blurs whatever a caller draws: the scene is rendered into one offscreen framebuffer, then passes
 * ping-pong between two equally sized framebuffers, each pass running the blur shader along a
 * different direction around a circle. The entity is hidden and its step and render hooks are
 * empty, so its place in the InstanceList matters only through destroy, which releases both
 * framebuffers. create builds the framebuffers and loads the shader. blur saves and restores GL
 * attributes and three matrix stacks around its work.
 */
package fenlanix.util;

import bogus.core.BogusCore;

import fenlanix.Fenlanix;
import fenlanix.util.opengl.FramebufferObjectBuilder;
import fenlanix.util.opengl.GlBaseInternalFormat;
import fenlanix.util.opengl.GlFormat;
import fenlanix.util.opengl.GlSizedInternalFormat;
import fenlanix.util.opengl.GlTextureMagFilter;
import fenlanix.util.opengl.GlTextureMinFilter;
import fenlanix.util.opengl.GlTextureWrap;
import fenlanix.util.opengl.GlType;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.ShaderProgram;

import world.Global;

public class GaussianBlurImpl extends EntityBase implements Disposable, Ephemeral, GaussianBlur {

    /**
     * The two swap roles during blur; dispose sets both to null, so blur must not be called after
     * dispose because it reads framebufferObject0's size.
     */
    private FramebufferObject framebufferObject0;
    private FramebufferObject framebufferObject1;
    private final ShaderProgram blurProgram;

    private GaussianBlurImpl(final InstanceList instanceList, final FramebufferObject framebufferObject0, final FramebufferObject framebufferObject1,
                             final ShaderProgram blurProgram) {
        super(instanceList);

        this.framebufferObject0 = framebufferObject0;
        this.framebufferObject1 = framebufferObject1;
        this.blurProgram = blurProgram;

        // Hidden because all drawing happens inside blur; the render hook is empty.
        this.setVisible(false);
    }

    /**
     * Both framebuffers get the same minimum size, so swapping them between passes never changes
     * resolution.
     */
    public static GaussianBlur create(final InstanceList instanceList, final int fboWidth, final int fboHeight) {
        final FramebufferObject framebufferObject0 = makeFramebufferObject(fboWidth, fboHeight);
        final FramebufferObject framebufferObject1 = makeFramebufferObject(fboWidth, fboHeight);
        final ShaderProgram blurProgram = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/blur.frag"), true);
        return new GaussianBlurImpl(instanceList, framebufferObject0, framebufferObject1, blurProgram);
    }

    /**
     * Returns the framebuffer written by the last pass. It remains owned by this entity and is
     * released by dispose. An odd pass count ends in framebufferObject1, an even count in
     * framebufferObject0.
     */
    @Override
    public FramebufferObject blur(final Runnable renderRunnable, int steps) {
        // With zero, 1f / steps would be infinite and the loop would run a single pass at angle 0,
        // so 8 is substituted.
        if (steps == 0) {
            steps = 8;
            System.err.println("Steps must not be 0, using default: " + steps);
        }

        final MatrixStack mvm = BogusCore.egl.modelviewMatrix();
        final MatrixStack prm = BogusCore.egl.projectionMatrix();
        final MatrixStack txm = BogusCore.egl.textureMatrix();

        // Saves attributes with every mask bit set and resets them, so state left by the caller
        // does not affect the offscreen render.
        BogusCore.egl.pushAttribs(-1L);
        BogusCore.egl.resetAttribs(-1L);

        // The viewport covers the framebuffer texture, not the screen, and scissoring is turned
        // off so no earlier scissor rectangle clips the passes.
        BogusCore.egl.setViewport(0, 0, framebufferObject0.getTextureWidth(), framebufferObject0.getTextureHeight());
        BogusCore.egl.setScissorEnabled(false);

        mvm.push();
        prm.push();
        txm.push();

        mvm.identity();
        prm.identity();
        txm.identity();

        // The scene is drawn with identity matrices into a transparent-black target, so
        // renderRunnable must set up any projection it needs itself.
        BogusCore.egl.enableFramebuffer(framebufferObject0);
        BogusCore.egl.clearColor(ColorF.BLACK.deriveAlpha(0));
        renderRunnable.run();

        // A second reset after the scene so state changed by renderRunnable does not carry into
        // the blur passes.
        BogusCore.egl.resetAttribs(-2L);

        BogusCore.egl.useProgram(blurProgram);

        mvm.identity();
        prm.identity();
        // Geometry spanning 0 to 1 on both axes fills the whole framebuffer.
        prm.ortho(0, 1, 0, 1, -1, 1);

        FramebufferObject readFrom = framebufferObject0;
        FramebufferObject writeTo = framebufferObject1;

        // With steps 2 the angles would be 0 and half a turn, both horizontal, so it uses quarter
        // turns instead: 4 passes at 0, 0.25, 0.5 and 0.75. For steps 8 the increment 0.125 gives
        // fractions 0 to 0.875, that is 8 passes 45 degrees apart.
        final float spinIncrement = (steps == 2) ? 0.25f : 1f / steps;
        for (float spinFraction = 0; spinFraction < 1; spinFraction += spinIncrement) {
            // 3.1415927f is pi, so spinRadians sweeps once around the circle and each pass blurs
            // along a unit-length direction at that angle.
            final float spinRadians = spinFraction * 3.1415927f * 2;
            final float directionX = Calc.fastDirX(1f, spinRadians);
            final float directionY = Calc.fastDirY(1f, spinRadians);

            // The resolution uniform keeps x at 333 and lowers y by up to 128 as the direction
            // turns vertical: 333 by 333 at angle 0, 333 by 205 when directionY is ±1.
            blurProgram.enableUniform2f("resolution", 333, 333 - Math.abs(directionY * 128));
            blurProgram.enableUniform2f("direction", directionX, directionY);

            // Each pass clears its target to transparent black and draws the previous result,
            // bound as a texture, through the shader into it.
            BogusCore.egl.enableFramebuffer(writeTo);
            BogusCore.egl.clearColor(ColorF.BLACK.deriveAlpha(0));
            BogusCore.egl.setColor(ColorF.WHITE);
            BogusCore.egl.enableTexture2D(readFrom.getRenderTexture(), readFrom.getTextureWidth(), readFrom.getTextureHeight());

            BogusCore.egl.nwSquare.render();

            // Swapping means the next pass reads what was just written, and after the loop
            // readFrom holds the final image.
            final FramebufferObject temp = readFrom;
            readFrom = writeTo;
            writeTo = temp;
        }

        BogusCore.egl.popAttribs();

        txm.pop();
        mvm.pop();
        prm.pop();

        return readFrom;
    }

    /**
     * The sizes are minimums; the builder picks the final texture size, which blur reads back
     * through getTextureWidth and getTextureHeight. The colour texture uses linear filtering and
     * edge clamping, so offset samples interpolate and do not wrap to the opposite edge.
     */
    private static FramebufferObject makeFramebufferObject(final int minimumWidth, final int minimumHeight) {
        return new FramebufferObjectBuilder(minimumWidth, minimumHeight)
                .addRenderTexture((builder) ->
                        builder.setInternalFormat(GlSizedInternalFormat.RGBA8)
                                .setFormat(GlFormat.RGBA)
                                .setWrapS(GlTextureWrap.CLAMP_TO_EDGE)
                                .setWrapT(GlTextureWrap.CLAMP_TO_EDGE)
                                .setMagFilter(GlTextureMagFilter.LINEAR)
                                .setMinFilter(GlTextureMinFilter.LINEAR))
                .setDepthTexture((builder) ->
                        builder.setType(GlType.UNSIGNED_INT_24_8)
                                .setInternalFormat(GlBaseInternalFormat.DEPTH_STENCIL)
                                .setFormat(GlFormat.DEPTH_STENCIL)
                                .setMagFilter(GlTextureMagFilter.NEAREST)
                                .setMinFilter(GlTextureMinFilter.NEAREST))
                .build(BogusCore.egl);
    }

    /**
     * Each framebuffer is released once and then nulled, so a repeated call does nothing.
     * isGLThread is not consulted; BogusCore.egl is used directly.
     */
    @Override
    public void dispose(final boolean isGLThread) {
        if (this.framebufferObject0 != null) {
            this.framebufferObject0.dispose(BogusCore.egl);
            this.framebufferObject0 = null;
        }
        if (this.framebufferObject1 != null) {
            this.framebufferObject1.dispose(BogusCore.egl);
            this.framebufferObject1 = null;
        }
    }

    /**
     * Destroying the entity also frees its framebuffers, passing true for isGLThread.
     */
    @Override
    public void destroy() {
        super.destroy();
        this.dispose(true);
    }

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
    public void render() {

    }

}
