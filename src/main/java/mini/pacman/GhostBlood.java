/*
 * Ghost blood splat that falls ever faster and fades out. Vertical speed starts at -1 and drops by
 * 1/8 per step, while alpha falls from 0.5 by 1/90 per step, so the splat destroys itself after
 * about 45 steps.
 */
package mini.pacman;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class GhostBlood extends OwgEntity2D implements Ephemeral {
	ColorF.ColorFMutable myColor;
	
	public GhostBlood(V2D pos) {
		super(pos, -1, 0);
		texture = TextureLib.tex("blood");
		imageSpeed = 0f;
		imageIndex = (int)(Math.random() * texture.length);
		orientation = Compass.NORTHWEST;
		xScale = 32f / texture.width;
		yScale = 32f / texture.height;
		myColor = new ColorF.ColorFMutable(1, 1, 1, 0.5f);
		color = myColor;
		speed.set(0, -1);
	}
	
	@Override
	public void step() {
		speed.add(0, -1f / 8);
		super.step();
		myColor.c[3] -= 1f / 90;
		if(myColor.c[3] <= 0) destroy();
	}
}
