/*
 * Shows the animated "data was erased" image for 120 steps, then lowers its alpha by .02 per step
 * and destroys itself once alpha reaches zero.
 */
package title.mainmenu;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class DataWasErased extends OwgEntity2D {
	public DataWasErased(InstanceList list, V2D pos, int depth) {
		super(list, pos, depth, 1);
		texture = TextureLib.tex("data was erased");
		imageSpeed = 12f/60f;
		alarm[0] = 120;
	}
	
	@Override
	public void step(){
		super.step();
		float alpha = color.getAlpha();
		if (alpha <= 0) destroy();
		else if (alarm[0] <= 0){
			color = color.deriveAlpha(alpha-.02f);
		}
	}
}
