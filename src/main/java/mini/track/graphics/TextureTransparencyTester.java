/*
 * Decides whether a texture counts as possibly transparent: a HandleTexture always does, a
 * TexTexture or MaterialTexture does when its Tex uses the RGBA format, and any other texture, or
 * one without a Tex, counts as opaque.
 */
package mini.track.graphics;

import fenlanix.util.opengl.GlFormat;
import fenlanix.util.tex.HandleTexture;
import fenlanix.util.tex.MaterialTexture;
import fenlanix.util.tex.TexTexture;
import fenlanix.util.tex.Texture;

import owg.util.opengl.Tex;

public final class TextureTransparencyTester {
    public static boolean textureHasTransparency(Texture texture) {
        if (texture instanceof HandleTexture) {
            return true;
        }

        Tex tex = getTex(texture);
        if (tex == null) {
            return false;
        }

        if (tex.format == GlFormat.RGBA.value) {
            return true;
        }

        return false;

    }

    /**
     * A material texture is judged by its diffuse Tex alone.
     */
    private static Tex getTex(Texture texture) {
        if (texture instanceof TexTexture) {
            return ((TexTexture) texture).tex;
        }
        if (texture instanceof MaterialTexture) {
            return ((MaterialTexture) texture).material.diffuseTex;
        }
        return null;
    }

    private TextureTransparencyTester() {}
}
