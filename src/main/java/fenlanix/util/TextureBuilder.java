/*
 * Fluent builder for a two-dimensional OpenGL texture: each setter overwrites one setting and
 * returns the builder, and build allocates a texture with the collected settings. Options that are
 * never set keep defaults of nearest filtering, repeat wrapping, RGB unsigned-byte data with an
 * RGB8 internal format, and an identity swizzle. build may run repeatedly, and each call creates a
 * new texture name that the builder does not keep.
 */
package fenlanix.util;

import com.jogamp.opengl.GL;

import fenlanix.util.opengl.GlComponentValue;
import fenlanix.util.opengl.GlFormat;
import fenlanix.util.opengl.GlInternalFormat;
import fenlanix.util.opengl.GlSizedInternalFormat;
import fenlanix.util.opengl.GlTexParameter2d;
import fenlanix.util.opengl.GlTextureMagFilter;
import fenlanix.util.opengl.GlTextureMinFilter;
import fenlanix.util.opengl.GlTextureWrap;
import fenlanix.util.opengl.GlType;

import owg.util.opengl.EGL;

public class TextureBuilder {

    /**
     * These are fixed at construction, and no setter changes them, so a different size needs a new
     * builder.
     */
    public final int width;
    public final int height;

    public TextureBuilder(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public TextureBuilder setFormat(GlFormat format) {
        this.format = format;
        return this;
    }

    public TextureBuilder setType(GlType type) {
        this.type = type;
        return this;
    }

    public TextureBuilder setInternalFormat(GlInternalFormat internalFormat) {
        this.internalFormat = internalFormat;
        return this;
    }

    public TextureBuilder setMinFilter(GlTextureMinFilter params) {
        this.minFilter = params;
        return this;
    }

    public TextureBuilder setMagFilter(GlTextureMagFilter params) {
        this.magFilter = params;
        return this;
    }

    public TextureBuilder setWrapS(GlTextureWrap params) {
        this.wrapS = params;
        return this;
    }

    public TextureBuilder setWrapT(GlTextureWrap params) {
        this.wrapT = params;
        return this;
    }

    public TextureBuilder setRedComponentValue(GlComponentValue value) {
        this.redComponentValue = value;
        return this;
    }

    public TextureBuilder setGreenComponentValue(GlComponentValue value) {
        this.greenComponentValue = value;
        return this;
    }

    public TextureBuilder setBlueComponentValue(GlComponentValue value) {
        this.blueComponentValue = value;
        return this;
    }

    public TextureBuilder setAlphaComponentValue(GlComponentValue value) {
        this.alphaComponentValue = value;
        return this;
    }

    /**
     * Equivalent to calling the four component setters for red, green, blue and alpha in turn.
     */
    public TextureBuilder setSwizzle(GlComponentValue redComponentValue, GlComponentValue greenComponentValue, GlComponentValue blueComponentValue, GlComponentValue alphaComponentValue) {
        this.redComponentValue = redComponentValue;
        this.greenComponentValue = greenComponentValue;
        this.blueComponentValue = blueComponentValue;
        this.alphaComponentValue = alphaComponentValue;
        return this;
    }

    private GlTextureMinFilter minFilter = GlTextureMinFilter.NEAREST;
    private GlTextureMagFilter magFilter = GlTextureMagFilter.NEAREST;
    private GlTextureWrap wrapS = GlTextureWrap.REPEAT;
    private GlTextureWrap wrapT = GlTextureWrap.REPEAT;

    private GlFormat format = GlFormat.RGB;
    private GlType type = GlType.UNSIGNED_BYTE;
    private GlInternalFormat internalFormat = GlSizedInternalFormat.RGB8;

    private GlComponentValue redComponentValue = GlComponentValue.RED;
    private GlComponentValue greenComponentValue = GlComponentValue.GREEN;
    private GlComponentValue blueComponentValue = GlComponentValue.BLUE;
    private GlComponentValue alphaComponentValue = GlComponentValue.ALPHA;

    public int build(EGL<? extends GL> egl)
    {
        GL gl = egl.getGL();

        // glGenTextures writes the new texture name into the one-element array at offset 0.
        int[] texturePtr = new int[1];
        gl.glGenTextures(1, texturePtr, 0);

        gl.glBindTexture(GL.GL_TEXTURE_2D, texturePtr[0]);
        // Level 0, border 0 and a null data pointer allocate width by height storage without
        // uploading pixels; format and type still describe the client data layout the call
        // expects.
        gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, this.internalFormat.value(), width, height, 0, this.format.value, this.type.value, null);

        // These calls run between the bind and the unbind, so the new texture is the one bound to
        // GL_TEXTURE_2D while they execute.
        GlTexParameter2d.applyMinFilter(egl, this.minFilter);
        GlTexParameter2d.applyMagFilter(egl, this.magFilter);
        GlTexParameter2d.applyWrapS(egl, this.wrapS);
        GlTexParameter2d.applyWrapT(egl, this.wrapT);
        GlTexParameter2d.applySwizzleRgba(egl, this.redComponentValue, this.greenComponentValue, this.blueComponentValue, this.alphaComponentValue);

        // Binding 0 leaves no texture bound rather than restoring an earlier binding, so later
        // GL_TEXTURE_2D calls cannot alter this texture by accident.
        gl.glBindTexture(GL.GL_TEXTURE_2D, 0);

        return texturePtr[0];
    }

}
