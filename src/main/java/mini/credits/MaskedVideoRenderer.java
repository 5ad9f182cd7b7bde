/*
 * Draws a video through an alpha-mask shader, combining a colour video texture with a separate
 * mask video texture. create loads the shader program once. Each renderMaskedVideo call draws a
 * unit square in whatever transform and colour the caller has already set.
 */
package mini.credits;

import bogus.core.BogusCore;

import fenlanix.Fenlanix;
import fenlanix.util.tex.VideoTex;

import owg.util.opengl.ShaderProgram;

import world.Global;

public class MaskedVideoRenderer {
    private final ShaderProgram alphaMaskProgram;

    private MaskedVideoRenderer(ShaderProgram alphaMaskProgram) {
        this.alphaMaskProgram = alphaMaskProgram;
    }

    public static MaskedVideoRenderer create() {
        // Only the private constructor is available, so every renderer gets its program through
        // this loader.
        ShaderProgram alphaMaskProgram = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/alphaMask.frag"), true);
        return new MaskedVideoRenderer(alphaMaskProgram);
    }

    public void renderMaskedVideo(VideoTex rgbVideoTex, VideoTex alphaVideoTex) {
        assert rgbVideoTex != null;
        assert alphaVideoTex != null;

        // Texture unit 0 holds the colour video, unit 1 the alpha mask video.
        BogusCore.egl.pushAttribs(10L);
        BogusCore.egl.useProgram(alphaMaskProgram);
        BogusCore.egl.enableTexture2D(0, rgbVideoTex.tex(), 0);
        BogusCore.egl.enableTexture2D(1, alphaVideoTex.tex(), 0);
        BogusCore.egl.nwSquare.render();
        BogusCore.egl.popAttribs();
    }
}
