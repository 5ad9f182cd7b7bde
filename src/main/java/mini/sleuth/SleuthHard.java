/*
 * Harder Sleuth variant with its own level data, a 30-point font drawn at half scale, a 2048-wide
 * terrain and a shader-driven shadow that does not wobble.
 */
package mini.sleuth;

import bogus.core.BogusCore;

import fenlanix.Fenlanix;

import java.awt.Font;

import owg.util.opengl.ShaderProgram;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.models.HPRF;

import world.Global;

public class SleuthHard extends Sleuth
{
	private ShaderProgram shadow;
	
	public SleuthHard(SleuthHardSpawner spawner)
	{
		super(spawner, "HD Grounds", "trapped.dat", false, "hard", "hard/paints");
	}
	
	@Override
	public float wormScale() { return 1.05f; }
	
	@Override
	protected TTFFontRenderer font()
	{
		return new TTFFontRenderer(TTFFontRenderer.getFont("UbuntuMono-B").deriveFont(Font.PLAIN, 30), 1.3f, FONT_COLOR, true);
	}
	
	@Override
	protected float fontScale()
	{
		return 1 / 2f;
	}
	
	@Override
	protected int terrainWidth()
	{
		return 2048;
	}
	
	@Override
	protected void loadAdditionalShaders()
	{
		// shadowOn binds this program, so it must be loaded before shadows are drawn.
		shadow = Fenlanix.loadProgram(Global.fileRelative("res/shaders/greatShadow.vert"), null);
	}
	
	@Override
	protected void shadowOn()
	{
		// Binds the shader and sets its uniforms before the base setup; shadowOff reverses that
		// order, tearing down the base state before returning to the default program.
		BogusCore.egl.useProgram(shadow);
		shadow.enableUniform2fv("lightSource", new float[]{.5f, 0.5f}, 0);
		shadow.enableUniform1f("distanceMultiplier", 2.045f);
		super.shadowOn();
	}
	
	@Override
	protected void shadowOff()
	{
		super.shadowOff();
		BogusCore.egl.useDefaultProgram();
	}
	
	@Override
	protected HPRF getShadowNWSquare()
	{
		return BogusCore.egl.nwSquare;
	}
	
	@Override
	public boolean canShadowWobble()
	{
		return false;
	}
}
