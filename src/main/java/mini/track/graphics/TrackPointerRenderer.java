/*
 * Draws the pointer as a textured square at the pointer's position, scaled by size and shrunk
 * slightly while the primary button is down, saving GL attributes and the modelview matrix first
 * and restoring them afterwards.
 */
package mini.track.graphics;

import com.jogamp.opengl.GL;

import fenlanix.input.ButtonState;
import fenlanix.input.Pointer;
import fenlanix.input.PointerButton;

import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.util.opengl.TextureLib;

public final class TrackPointerRenderer {
    public static void renderPointer(EGL<? extends GL> egl, Pointer pointer, float size) {
        MatrixStack mvm = egl.modelviewMatrix();

        // Restored by popAttribs at the end, so the push and pop must stay paired.
        egl.pushAttribs(2112L);

        egl.setBlendMode(BlendMode.NORMAL);
        egl.setColor(ColorF.WHITE);

        mvm.push();
        V2D position = pointer.getPosition();
        mvm.translated(position.x(), position.y(), 0);
        // A held button gives 0.95, so size 32 draws at 30.4.
        float scaleUnit = (pointer.getState(PointerButton.PRIMARY) == ButtonState.DOWN) ? .95f : 1;
        float scale = scaleUnit * size;
        mvm.scalef(scale, scale, 1);
        // Applied after scaling, so the square moves by -0.1 of its scaled size on each axis.
        mvm.translatef(-.1f, -.1f, 0);
        egl.enableTexture2D(TextureLib.tex("-cursors"), 0);
        egl.nwSquare.render();
        mvm.pop();

        egl.popAttribs();
    }

    private TrackPointerRenderer() {}
}
