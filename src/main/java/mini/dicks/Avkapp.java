/*
 * Kapp with invert fixed to true, so its plank is drawn where the cut shape is absent.
 */
package mini.dicks;

import owg.util.euclidian.V2D;
import owg.util.opengl.Tex;

public class Avkapp extends Kapp {

	public Avkapp(V2D pos, Tex t, int plank) {
		super(pos, t, plank, true);
	}

	public void destroy() {
		super.destroy();
	}

}
