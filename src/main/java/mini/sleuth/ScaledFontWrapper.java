package mini.sleuth;

import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL3;
import owg.util.opengl.TTFFontRenderer;

public class ScaledFontWrapper
{
	private final TTFFontRenderer renderer;
	private final float scale;
	
	ScaledFontWrapper(TTFFontRenderer renderer, float scale)
	{
		this.renderer = renderer;
		this.scale = scale;
	}
	
	/**
	 * Scales the specified value by the scale of this wrapper
	 * @param toScale Initial (/unscaled) value to scale
	 * @return Scaled version of toScale
	 */
	public float scale(float toScale)
	{
		return scale * toScale;
	}
	
	public float getStringWidth(String s)
	{
		return renderer.getStringWidth(s) * scale;
	}
	
	public float getSize()
	{
		return renderer.getSize() * scale;
	}

	public void setColor(ColorF color)
	{
		renderer.setColor(color);
	}
	
	public void render(EGL3 egl, String text, float x, float y, Compass orientation)
	{
		egl.modelviewMatrix().push();
		{
			egl.modelviewMatrix().translatef(x, y, 0);
			// Scaling happens around the (x, y) anchor, so the position itself is left unscaled.
			egl.modelviewMatrix().scalef(scale, scale, 1);
			
			renderer.render(egl, text, 0, 0, orientation);
		}
		egl.modelviewMatrix().pop();
	}
}
