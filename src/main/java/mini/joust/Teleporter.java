/*
 * Draws a teleporter marker at a quarter of its color's alpha with a fixed frame. It registers
 * with the shared Joust instance when built and unregisters when destroyed; Platform creates it
 * and moves it.
 */
package mini.joust;

import mini.owg.OwgEntity2D;

import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class Teleporter extends OwgEntity2D {

	public final Joust joust=Joust.instance(Joust.class);

	public Teleporter(final V2D pos) {
		super(pos, 8, 0);
		texture = TextureLib.tex("teleporter");
		orientation=Compass.NORTHWEST;
		imageSpeed=0;
		color=color.deriveAlpha(0.25f);
		joust.registerIndividual(this);
	}
	
	@Override
	public void destroy() {
		joust.unregisterIndividual(this);
		super.destroy();
	}

}
