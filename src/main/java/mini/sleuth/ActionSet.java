/*
 * Lays out and renders a row of up to four Actions, one per fixed key-texture slot, centred around
 * x = 432.
 */
package mini.sleuth;

import bogus.core.BogusCore;

import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.TextureLib;

public class ActionSet
{
	private static final String[] TEX_NAMES = new String[]{"key z", "key x", "key c", "key arrows"};
	private final Action[] keys;
	private final float left;
	private final float[] widths;
	
	public ActionSet(ActionSet previous, Action... keys)
	{
		assert keys.length == TEX_NAMES.length;
		
		// The shared animation restarts only when some slot holds a different Action object than
		// in previous, so rebuilding an identical row keeps the phase running.
		if (previous != null)
		{
			for (int i = 0; i < TEX_NAMES.length; i++)
			{
				if (keys[i] != previous.keys[i])
				{
					Action.reset();
					break;
				}
			}
		}
		else Action.reset();
		
		ScaledFontWrapper font = Sleuth.instance(Sleuth.class).font;
		widths = new float[TEX_NAMES.length];
		
		// Center the whole row of actions horizontally
		float left = 432;
		for (int i = 0; i < keys.length; i++)
		{
			// Null slots add no width; e.g. widths 100 and 60 give left = 432 - 50 - 30 = 352.
			if (keys[i] != null) left -= (widths[i] = keys[i].width(font)) / 2;
		}
		
		this.left = left;
		this.keys = keys;
	}
	
	public void render(Sleuth s)
	{
		// The animation freezes while the game is paused.
		if (!s.isPaused()) Action.animate();
		
		ShaderProgram colorize = s.colorize;
		
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		{
			mv.translatef(left, 20, 0);
			
			for (int i = 0; i < TEX_NAMES.length; i++)
			{
				if (keys[i] != null)
				{
					BogusCore.egl.enableTexture2D(TextureLib.tex(TEX_NAMES[i]), 0);
					keys[i].render(colorize, mv, s.font);
					
					mv.translatef(widths[i], 0, 0);
				}
			}
			
		}
		mv.pop();
		
		// Action.render leaves the font blue, so the game's font colour is restored here.
		s.font.setColor(Sleuth.FONT_COLOR);
	}
}
