/*
 * Mutable bundle of the render state for one track surface, holding texture, shader, alpha test
 * with its threshold and face culling, ordered by TrackMaterialComparator and printed in full by
 * toString.
 */
package mini.track.graphics;

import fenlanix.util.tex.Texture;

public class TrackMaterial {
    public Texture texture;
    public TrackShader trackShader;
    public boolean alphaTestEnabled;
    public boolean cullFaceEnabled;
    public float alphaTestThreshold;

    @Override
    public String toString() {
        return "TrackMaterial{" +
                "texture=" + texture +
                ", trackShader=" + trackShader +
                ", alphaTestEnabled=" + alphaTestEnabled +
                ", cullFaceEnabled=" + cullFaceEnabled +
                ", alphaTestThreshold=" + alphaTestThreshold +
                '}';
    }
}
