/*
 * Replacement scene: backDrop draws 3D, inFront draws in the 2D overlay.
 */
package mini.ads;

import mini.breakout.Camera3D;

public interface BackDropper {
	void backDrop(Camera3D cam);
	void inFront();
}
