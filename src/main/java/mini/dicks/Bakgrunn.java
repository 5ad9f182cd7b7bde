/*
 * Background sprite that loads a named texture from TextureLib and draws it at a given depth with
 * NORTHWEST orientation.
 */
package mini.dicks;

import mini.owg.OwgEntity2D;

import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class Bakgrunn extends OwgEntity2D {

	public Bakgrunn(V2D pos, String texName, int depth) {
		super(pos, depth, 0);
		texture = TextureLib.tex(texName);
		orientation = Compass.NORTHWEST;
	}
}
