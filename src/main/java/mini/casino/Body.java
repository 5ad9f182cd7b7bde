/*
 * Each constant pairs the shared animated body mesh with its own material file and a separately
 * loaded head model, drawn at a per-constant scale. prepareMaterials must run before render,
 * because render draws the head that prepare loads.
 */
package mini.casino;

import bogus.core.BogusCore;

import java.io.File;
import java.util.Locale;

import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ObjModel;

import world.Global;

public enum Body
{
	BOGUS(.7f), TOUGYUTCHI(1), GUARD(1), GUARD_CANT_SEE(1);
	private final float headScale;
	Body(float headScale)
	{
		this.headScale = headScale;
	}
	File material = Global.contentRelative("/materials/" + name() + ".mtl");
	ObjModel head;
	private void prepare()
	{
		head = ObjModel.get(BogusCore.egl, 
			Global.contentRelative(name().toLowerCase(Locale.ENGLISH) + ".obj"), null, null);
	}
	private void destroy()
	{
		head = null;
	}
	public void render(int frame, float headZAngle)
	{
		ObjModel o = Casino.me.getModel(this, frame);
		o.setMaterial(material);
		o.render();
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		{
			mv.scalef(headScale, headScale, headScale);
			mv.rotatef(headZAngle, 0, 0, 1);
			head.render();
		}
		mv.pop();
	}
	public static void prepareMaterials()
	{
		for (Body b : values())
			b.prepare();
	}
	public static void destroyMaterials()
	{
		for (Body b : values())
			b.destroy();
	}
}
