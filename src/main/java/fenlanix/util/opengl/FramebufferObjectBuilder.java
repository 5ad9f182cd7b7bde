/*
 * Collects deferred texture-creation steps sized to one width and height, then makes every texture
 * and the framebuffer object in a single build call against a given EGL context. Each add or set
 * call runs its configuration consumer at once but stores only a GlTextureBuilder lambda, so no
 * texture is created until build. build runs the colour builders in the order they were added,
 * then the optional depth builder, and passes the resulting ids with the size to
 * FramebufferObject.
 */
package fenlanix.util.opengl;

import com.jogamp.opengl.GL;

import fenlanix.util.TextureBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Consumer;

import owg.util.opengl.EGL;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.Tex;

public class FramebufferObjectBuilder
{
    private final int width;
    private final int height;
    /**
     * An ArrayList keeps insertion order, so the ids reach FramebufferObject in the order the
     * textures were added.
     */
    private final Collection<GlTextureBuilder> renderTextures = new ArrayList<>();
    /**
     * Stays null unless setDepthTexture is called; a second call replaces the earlier builder.
     */
    private GlTextureBuilder depthTexture;

    public FramebufferObjectBuilder(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    /**
     * Defers tex.tex(egl, subimage) to build time; the size of tex is not checked against width
     * and height here.
     */
    public FramebufferObjectBuilder addRenderTexture(Tex tex, int subimage)
    {
        renderTextures.add(egl -> tex.tex(egl, subimage));

        return this;
    }

    public FramebufferObjectBuilder addRenderTexture(Consumer<TextureBuilder> textureBuilderConsumer)
    {
        // A fresh TextureBuilder per call, preset to the framebuffer size before the consumer
        // adjusts it.
        final TextureBuilder textureBuilder = new TextureBuilder(width, height);

        textureBuilderConsumer.accept(textureBuilder);

        renderTextures.add(textureBuilder::build);

        return this;
    }

    public FramebufferObjectBuilder setDepthTexture(Consumer<TextureBuilder> textureBuilderConsumer)
    {
        final TextureBuilder textureBuilder = new TextureBuilder(width, height);

        textureBuilderConsumer.accept(textureBuilder);

        depthTexture = textureBuilder::build;

        return this;
    }

    public FramebufferObject build(EGL<? extends GL> egl)
    {
        final int[] renderTextures = asIntArray(this.renderTextures, egl);
        // Null when no depth texture was set, and FramebufferObject receives that null as it is.
        final Integer depthTexture = build(this.depthTexture, egl);
        return new FramebufferObject(egl, renderTextures, depthTexture, width, height);
    }

    /**
     * Maps an unset depth builder to a null Integer instead of calling it.
     */
    private static Integer build(GlTextureBuilder glTextureBuilder, EGL<? extends GL> egl)
    {
        if (glTextureBuilder == null)
        {
            return null;
        }

        return glTextureBuilder.build(egl);
    }

    private static int[] asIntArray(Collection<GlTextureBuilder> collection, EGL<? extends GL> egl)
    {
        // The stream keeps list order, so index i holds the id from the i-th added texture.
        return collection.stream().mapToInt(a -> a.build(egl)).toArray();
    }

    private interface GlTextureBuilder
    {
        int build(EGL<? extends GL> egl);
    }
}
