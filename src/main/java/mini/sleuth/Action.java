/*
 * Draws one on-screen control hint: an animated key graphic chosen by Type, followed by a shadowed
 * description label. All instances share one static phase, anim, which ActionSet resets and
 * advances. Each Type turns that phase into a key height and an optional arrow, and the shared
 * static render stacks purple layers under a textured key face.
 */
package mini.sleuth;

import bogus.core.BogusCore;

import owg.util.data.Triplet;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.TextureLib;

public class Action
{
	public static enum Type
	{
		PRESS
		{
			@Override
			public void render(ShaderProgram colorize, MatrixStack mv)
			{
				// Key height alternates between 0 and .25 every quarter cycle, e.g. anim .3 gives
				// (int) 1.2 = 1, which is odd, so .25.
				super.render(colorize, mv, (((int) (anim * 4)) % 2) * .25f, null);
			}
		},
		HOLD
		{
			@Override
			public void render(ShaderProgram colorize, MatrixStack mv)
			{
				// The key sinks to flat by anim .3 while a mirrored arrow (height scale -1) moves
				// from y -20 to -4 by .5 and fades out by .8.
				super.render(colorize, mv, 1 - scale(.3f), new Triplet<Float, Float, Float>(-1f, -20 + scale(.5f) * 16, 1 - scale(.8f)));
			}
		},
		RELEASE
		{
			@Override
			public void render(ShaderProgram colorize, MatrixStack mv)
			{
				// The key rises to full height by anim .3 while the arrow moves from y 0 to -20 by
				// .5 and fades out by .8.
				super.render(colorize, mv, scale(.3f), new Triplet<Float, Float, Float>(1f, scale(.5f) * -20, 1 - scale(.8f)));
			}
		};
		
		private static final int MAX_HEIGHT = 4;
		static final float KEY_TEX_SIZE = 16;
		
		public void render(ShaderProgram colorize, MatrixStack mv)
		{
			// implemented in subclass
		}

		protected static void render(ShaderProgram colorize, MatrixStack mv, float keyUnit, Triplet<Float, Float, Float> arrow)
		{
			mv.push();
			{
				BogusCore.egl.useProgram(colorize);
				BogusCore.egl.setBlendMode(BlendMode.NORMAL);
				
				colorize.enableUniform3fv("color", PURPLE_FLOAT, 0);
				{
					mv.push();
					{
						float keyHeight = keyUnit * MAX_HEIGHT;
						
						// Draws ceil(keyHeight) purple layers and then one textured face, shifting
						// -1 in y after each; e.g. keyHeight 1.2 gives passes i = 0 and 1
						// colorized and i = 2 textured, while keyHeight 0 draws only the face.
						for (int i = 0; i < keyHeight + 1; i++)
						{
							if (i >= keyHeight)
							{
								BogusCore.egl.useDefaultProgram();
								BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
							}
							
							mv.push();
							{
								mv.scalef(KEY_TEX_SIZE, KEY_TEX_SIZE, 1);
								BogusCore.egl.unitSquare.render();
							}
							mv.pop();
							
							mv.translatef(0, -1, 0);
						}
					}
					mv.pop();
				}
				
				// Arrow fields: a scales the height (its sign mirrors it), b offsets y and c is
				// the alpha.
				if (arrow != null)
				{
					BogusCore.egl.setColor(ColorF.WHITE.deriveAlpha(arrow.c));
					BogusCore.egl.enableTexture2D(TextureLib.tex("key action"), 0);
					
					mv.push();
					{
						mv.translatef(0, arrow.b, 0);
						mv.scalef(KEY_TEX_SIZE / 2, KEY_TEX_SIZE * arrow.a, 1);
						BogusCore.egl.unitSquare.render();
					}
					mv.pop();
					
					BogusCore.egl.setColor(ColorF.WHITE);
				}
				
			}
			mv.pop();
		}
	}
	
	public Action(String description, Type type)
	{
		this.description = description;
		this.type = type;
	}
	
	private final String description;
	private final Type type;

	private static float anim = 0;
	
	static final float SHADOW = 1;
	static final float KEY_PAD = Type.KEY_TEX_SIZE * 1.1f;
	
	static void reset()
	{
		anim = 0;
	}
	
	static void animate()
	{
		// Wraps within [0, 1), so 100 calls make one cycle.
		anim = (anim + .01f) % 1;
	}
	
	/**
	 * Progress of the phase toward the fraction by, capped at 1; e.g. anim .15 with by .3 gives
	 * .5.
	 */
	static float scale(float by)
	{
		return Math.min(1, anim / by);
	}

	float width(ScaledFontWrapper font)
	{
		return KEY_PAD * 3 + font.getStringWidth(description);
	}
	
	void render(ShaderProgram colorize, MatrixStack mv, ScaledFontWrapper font)
	{
		mv.push();
		{
			type.render(colorize, mv);
			
			mv.translatef(KEY_PAD, 0, 0);
			
			BogusCore.egl.disableTexture();
			
			font.setColor(PURPLE);
			
			mv.push();
			{
				mv.translatef(SHADOW, SHADOW, 0);
				
				// The first pass draws the purple shadow offset by SHADOW and the second draws the
				// blue text at the origin; the font stays blue afterwards, and ActionSet resets
				// it.
				for (int i = 0; i < 2; i++)
				{
					font.render(BogusCore.egl, description, 0, 0, Compass.WEST);
					font.setColor(BLUE);
					
					mv.translatef(-SHADOW, -SHADOW, 0);
				}
				
			}
			mv.pop();
			
		}
		mv.pop();
	}

	public static final ColorF PURPLE = new ColorF("#8C7BBF");
	public static final ColorF BLUE = new ColorF("#D5E5EF");
	
	private static final float[] PURPLE_FLOAT = PURPLE.getFloat();
}
