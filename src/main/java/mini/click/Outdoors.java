/*
 * A static backdrop entity: step does nothing, and render draws the outdoors model with one fixed
 * translate, scale and slight tilt about the x axis.
 */
package mini.click;

import bogus.core.BogusCore;

import fenlanix.deprecated.Entity;

import owg.util.opengl.ObjModel;

import world.Global;

public class Outdoors extends Entity 
{

	public ObjModel model = ObjModel.get(BogusCore.egl, Global.contentRelative("outdoors.obj"), null, null);
	
	public Outdoors() 
	{	
		super(0,0);
	}

	@Override
	public void step() 
	{
		
	}
	
	@Override 
	public void render()
	{
		BogusCore.egl.modelviewMatrix().push();
		{	
			// All placement is hard-coded, and nothing here ever moves this entity.
			BogusCore.egl.modelviewMatrix().translated(332,643, -800);
			BogusCore.egl.modelviewMatrix().scalef(1100, 1000, 1000);
			BogusCore.egl.modelviewMatrix().rotatef(1.5f, 1,0,0);
			model.render();
		}
		BogusCore.egl.modelviewMatrix().pop();
		
	}

}
