/*
 * Draws a fixed blood splat: a random frame of the blood texture, scaled for a 32-pixel cell, with
 * a random rotation in 3D mode.
 */
package mini.pacman;

import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class Blood extends OwgEntity2D implements Ephemeral {
	public Blood(V2D pos) {
		super(pos, 10, 0);
		pos.add(16, 16);
		texture = TextureLib.tex("blood");
		imageSpeed = 0;
		// Each splat picks its own frame, and imageSpeed 0 keeps it on that frame.
		imageIndex = (int)(Math.random()*texture.length);
		orientation = Compass.CENTER;
		xScale = 32f/texture.width;
		yScale = 32f/texture.height;

		if (Pacman.instance(Pacman.class).threeDee) {
			angle = 3.1415927f*Calc.random()*2f;
		}
	}
}
