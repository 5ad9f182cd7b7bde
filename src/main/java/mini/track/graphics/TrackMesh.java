/*
 * A drawable track mesh: a visibility test plus rendering through an EGL.
 */
package mini.track.graphics;

import com.jogamp.opengl.GL;

import owg.util.opengl.EGL;

public interface TrackMesh {
    boolean isOnScreen();
    void render(EGL<? extends GL> egl);
}
