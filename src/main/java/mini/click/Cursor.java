/*
 * Draws a 3D model that follows the mouse each step and sways on a 60-step cycle. Once
 * bringForward is called, every later step pushes the model toward the viewer and moves the camera
 * after it. The camera's target depth, camZ, is eased by how far the cursor is from the point
 * (432,243).
 */
package mini.click;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import fenlanix.deprecated.Entity;

import owg.util.Calc;
import owg.util.euclidian.V3D;
import owg.util.opengl.ObjModel;

import world.Global;

public class Cursor extends Entity
{
	ObjModel model = ObjModel.get(BogusCore.egl, Global.contentRelative("mouse.obj"), null, null);
	
	private float spin = 0;
	
	public Cursor()
	{
		super(0,0);
		updatePosition();
	}
	
	private void updatePosition()
	{
		x = Input.mouseX;
		y = Input.mouseY;
		// spin cycles from 0 to 59, and render maps that range onto one full sine period.
		spin = (spin + 1) % 60;
	}
	
	@Override
	public void step()
	{
		updatePosition();
		if (goForward)
		{
			if (z < 500)
				z = Math.min(500, z * 1.08);
			else
				Click.me.camera.pos.accelerateTowards(new V3D(432,243,camZ + 610), 40);
			// The factor is distance/250 capped at 1.2. For example, a cursor 125 pixels from
			// (432,243) makes camZ approach half of z, using approachDiv with divisor 9.
			camZ = Calc.approachDiv(camZ, z * ((float)Math.min(Calc.dist(x, y, 432, 243) / 250, 1.2f)), 9);
		}
	}
	
	private boolean goForward = false;
	private double z = 16;
	private double camZ = 610;
	public void bringForward()
	{
		goForward = true;
	}
	
	@Override
	public void render()
	{
		BogusCore.egl.modelviewMatrix().push();
		{	
			BogusCore.egl.modelviewMatrix().translated(x, y, z);
			// The negative y scale flips the model vertically.
			BogusCore.egl.modelviewMatrix().scalef(32, -32, 32);
			BogusCore.egl.modelviewMatrix().rotatef(Calc.fastSin(spin / 30f * (float)Math.PI) * 0.1f, 0, 1,0);
			model.render();
		}
		BogusCore.egl.modelviewMatrix().pop();
	}

}
