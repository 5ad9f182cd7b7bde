/*
 * Holds the eye, center and up vectors of a camera view, set once at construction.
 */
package mini.track;

import owg.util.euclidian.V3D;

public class CutsceneCamera {
	public final V3D eye, center, up;

	public CutsceneCamera(V3D eye, V3D center, V3D up) {
		this.eye = eye;
		this.center = center;
		this.up = up;
	}
}
