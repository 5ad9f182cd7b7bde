/*
 * Entity that composites textured strokes into an offscreen framebuffer and draws the result.
 * Adding, removing or clearing strokes only marks it dirty. The next render repaints every stroke
 * in insertion order into the framebuffer, and every render draws that texture over the stroke
 * area from (0, 0) to (strokeXMax, strokeYMax).
 */
package mini.sleuth;

import bogus.core.BogusCore;

import java.util.LinkedHashSet;
import java.util.Set;

import mini.sleuth.game.entities.placeable.Stroke;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class PaintedTerrain extends EntityBase implements Disposable
{
	private final FramebufferObject terrain;
	
	/**
	 * Stored as floats so the texture-to-stroke and stroke-to-tile ratios are not integer
	 * divisions.
	 */
	private final float strokeXMax, strokeYMax;
	private final int tileSize;
	
	public PaintedTerrain(InstanceList list, FramebufferObject terrain, int strokeXMax, int strokeYMax, int tileSize)
	{
		super(list);
		this.terrain = terrain;
		
		this.strokeXMax = strokeXMax;
		this.strokeYMax = strokeYMax;
		
		this.tileSize = tileSize;
	}
	
	@Override
	public void beginStep()
	{
		// NOP
	}
	
	@Override
	public void step()
	{
		// NOP
	}
	
	@Override
	public void endStep()
	{
		// NOP
	}
	
	private boolean dirty = true;
	
	public final void dirty()
	{
		dirty = true;
	}
	
	/**
	 * Insertion order is paint order, so later strokes cover earlier ones; adding a stroke already
	 * present changes nothing but still forces a repaint.
	 */
	private final Set<Stroke> strokes = new LinkedHashSet<>();
	
	public final void addStroke(Stroke s)
	{
		strokes.add(s);
		dirty();
	}
	
	public final void removeStroke(Stroke s)
	{
		strokes.remove(s);
		dirty();
	}
	
	public final void clearStrokes()
	{
		strokes.clear();
		dirty();
	}
	
	@Override
	public final void render()
	{
		final MatrixStack mv = BogusCore.egl.modelviewMatrix();
		final MatrixStack t = BogusCore.egl.textureMatrix();
		
		if (dirty)
		{
			final MatrixStack p = BogusCore.egl.projectionMatrix();
			
			BogusCore.egl.pushAttribs(-1L);
			p.push();
			
			BogusCore.egl.resetAttribs(-1L);
			
			// The projection and viewport are sized in framebuffer pixels, and the scale below
			// maps stroke units onto them; e.g. a 2048-wide texture with strokeXMax 1024 gives 2
			// pixels per unit.
			p.ortho(0, terrain.getTextureWidth(), terrain.getTextureHeight(), 0, -1, 1);
			
			BogusCore.egl.setViewport(0, 0, terrain.getTextureWidth(), terrain.getTextureHeight());
			
			mv.push();
			{
				mv.identity();
				mv.scalef(terrain.getTextureWidth() / strokeXMax, terrain.getTextureHeight() / strokeYMax, 1);
				
				BogusCore.egl.enableFramebuffer(terrain);
				{
					BogusCore.egl.clearColor(ColorF.BLACK);
					BogusCore.egl.setStencilTestEnabled(true);
					
					for (Stroke s : strokes)
					{
						BogusCore.egl.setAlphaTestEnabled(true);
						BogusCore.egl.setAlphaTestThreshold(.1f);
						// Clearing the stencil per stroke makes each mask clip only its own fill.
						BogusCore.egl.clearStencil(0);
						// GL_ALWAYS; GL_KEEP, GL_KEEP, GL_REPLACE
						BogusCore.egl.setStencilFunc(519, 1, 0xFF);
						BogusCore.egl.setStencilOp(7680, 7680, 7681);
						// Mask pixels with alpha above .1 write 1 into the stencil.
						s.renderMask(mv);
						
						// GL_EQUAL; GL_KEEP, GL_KEEP, GL_KEEP
						BogusCore.egl.setStencilFunc(514, 1, 0xFF);
						BogusCore.egl.setStencilOp(7680, 7680, 7680);
						
						// The fill is a quad over the whole stroke area; the stencil confines it
						// to the mask.
						BogusCore.egl.setAlphaTestEnabled(false);
						Tex tex = TextureLib.tex(s.texture.get());
						BogusCore.egl.enableTexture2D(tex, 0);
						
						mv.push();
						{
							mv.scalef(strokeXMax, strokeYMax, 1);
							t.push();
							{
								// Repeats the texture once per tileSize units, e.g. 1024 / 64 = 16
								// times across.
								t.scalef(strokeXMax / tileSize, strokeYMax / tileSize, 1);
								BogusCore.egl.nwSquare.render();
							}
							t.pop();
						}
						mv.pop();
					}
					
					BogusCore.egl.disableFramebuffer();
				}
				
				mv.pop();
			}
			p.pop();
			BogusCore.egl.setStencilTestEnabled(false);
			BogusCore.egl.popAttribs();
			
			// Cleared only after a full repaint, so unchanged strokes are not redrawn in later
			// frames.
			dirty = false;
		}
		
		render2(mv);
	}
	
	protected void render2(MatrixStack mv)
	{
		BogusCore.egl.enableTexture2D(terrain.getRenderTexture(), terrain.getTextureWidth(), terrain.getTextureHeight());
		
		mv.push();
		// Draws the framebuffer texture mirrored vertically over the stroke area.
		mv.translatef(0, strokeYMax, 0);
		mv.scalef(strokeXMax, -strokeYMax, 1);
		
		BogusCore.egl.nwSquare.render();
		
		mv.pop();
		
		BogusCore.egl.disableTexture();
	}

	@Override
	public void dispose(boolean isGLThread)
	{
		// Off the GL thread, the framebuffer is not released.
		if (isGLThread)
		{
			terrain.dispose(BogusCore.egl);
		}
	}
}
