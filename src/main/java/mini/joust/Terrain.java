/*
 * Holds the level's collision mask as one byte per pixel and mirrors it into a single-channel
 * texture. isFree reads the array; fillRect, fillCircle and copyAlpha write it, and update must be
 * called afterwards to upload the changes and mark every Egg active. When editing is off, render
 * writes stencil value 1 wherever the mask passes the alpha test. It then leaves the stencil test
 * drawing only there until PostTerrain switches it off.
 */
package mini.joust;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.util.GLBuffers;

import java.awt.Point;

import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.Tex;

public class Terrain extends OwgEntity2D implements Disposable {

	/**
	 * Row-major, index y*width+x; zero is empty, and isFree treats any other value as solid.
	 */
	public final byte[] data;
	
	public final Joust joust=Joust.instance(Joust.class);
	
	public Terrain() {
		super(new V2D(),11,0);
		final int w=joust.width();
		final int h=joust.height();
		data = new byte[w*h];
		orientation=Compass.NORTHWEST;
		// The texture is padded to power-of-two sizes, so these are the used fractions; a width of
		// 640 pads to 1024 and gives 0.625.
		final float xMult = w/(float)GLBuffers.getNextPowerOf2(w);
		final float yMult = h/(float)GLBuffers.getNextPowerOf2(h);
		texture = new Tex(
			"Joust Terrain", // Name
			new byte[][]{data},
			new Point(),
			w,h,
			xMult,yMult,
			33321,6403,5121, // GL_R8, GL_RED, GL_UNSIGNED_BYTE
			false,false,false,false
		);
		BogusCore.egl.enableTexture2D(texture,0);
		// Stencil render R channel
		final int[] swizzleMask=new int[]{6403,6403,6403,6403}; // GL_RED
		final GL gl = BogusCore.egl.getGL();
		gl.glTexParameteriv(3553,36422,swizzleMask,0); // GL_TEXTURE_2D, GL_TEXTURE_SWIZZLE_RGBA
		BogusCore.egl.disableTexture();
	}
	
	/**
	 * Returns true only if every byte in the box is zero. x wraps around the level width while y
	 * is clipped, so rows outside the level count as free; a box at least as wide as the level is
	 * checked over the full width.
	 */
	public boolean isFree(int x0,int y0,int w,int h) {
		if (w>=joust.width()) {
			w=joust.width();
			x0=0;
		}
		x0=Calc.cyclic(x0,joust.width());
		final int x1=x0+w;
		if (x1<=joust.width()) {
			// The end row is taken before the clip, so a box that starts above the level keeps it.
			final int y1=Math.min(y0+h,joust.height());
			y0=Math.max(y0,0);
			for (int y=y0;y<y1;y++) {
				int j=y*joust.width()+x0;
				for (int x=x0;x<x1;x++) {
					if (data[j]!=0) return false;
					j++;
				}
			}
			return true;
		} else {
			// Splits a wrapping box in two: with width 640, x0=630 and w=20, it checks 630 to 640
			// and then 0 to 10.
			if (!isFree(x0,y0,joust.width()-x0,h)) return  false;
			if (!isFree(0,y0,x1-joust.width(),h)) return  false;
			return true;
		}
	}
	
	/**
	 * Sets every in-level byte of the rectangle to val, with no wrapping, and returns true if any
	 * of them held a different value.
	 */
	public boolean fillRect(final byte val,int x0,int y0,final int w,final int h) {
		boolean ch=false;
		// The ends are taken before the clip, so a rectangle that starts outside keeps them.
		final int x1=Math.min(x0+w,joust.width());
		final int y1=Math.min(y0+h,joust.height());
		x0=Math.max(x0,0);
		y0=Math.max(y0,0);
		for (int y=y0;y<y1;y++) {
			int j=y*joust.width()+x0;
			for (int x=x0;x<x1;x++) {
				if (!ch && data[j]!=val) ch=true;
				data[j]=val;
				j++;
			}
		}
		return ch;
	}
	
	/**
	 * Copies the alpha bytes of one subimage into the mask, with its top-left corner at x0,y0,
	 * clipping on every edge. Zero alpha is copied too, so transparent pixels clear the mask.
	 */
	public void copyAlpha(final Tex tex,final int subImage,final int x0,final int y0) {
		assert tex.internalFormat==32856 : "Format must be RGBA8, was: "+tex.internalFormat; // GL_RGBA8
		for (int yT=0,yD=y0;yT<tex.height && yD<joust.height();yT++,yD++) {
			if (yD<0) continue;
			int jT=yT*tex.width*4+3; // Start at alpha channel
			int jD=yD*joust.width()+x0;
			for (int xT=0,xD=x0;xT<tex.width && xD<joust.width();xT++,xD++) {
				// Both indices still advance on left-clipped columns, so the first visible column
				// reads the matching source pixel.
				if (xD>=0) data[jD]=tex.data[subImage][jT];
				jD++;
				jT+=4;
			}
		}
	}
	
	/**
	 * Each row's half-width comes from the circle equation: for r=4 and yP=2, yOff is 0.5 and
	 * w=round(3.46)=3, filling cenX-3 to cenX+3. Rows are clipped and columns wrap; with r=0, yOff
	 * is NaN, w rounds to 0, and one pixel is set.
	 */
	public void fillCircle(final byte val,final int cenX,final int cenY,final int r) {
		final int y0=cenY-r;
		final int y1=Math.min(cenY+r+1,joust.height());
		for (int y=y0,yP=-r;y<y1;y++,yP++) {
			if (y<0) continue;
			final double yOff=yP/(double)r; // Gets value from [-1.0d, 1.0]
			final int w=(int)Math.round(r*Math.sqrt(1-yOff*yOff));
			int x0=cenX-w;
			int x1=cenX+w+1;
			for (int x=x0;x<x1;x++) {
				final int j=y*joust.width()+Calc.cyclic(x, joust.width());
				data[j]=val;
			}
		}
	}
	
	public void update() {
		texture.update(BogusCore.egl);
		for (final Egg egg : joust.getAllIndividuals(Egg.class)) egg.active=true;
	}
	
	@Override
	public void render() {
		if (!joust.editor.isEditingEnabled()) {
			// Clears the stencil to 0, then draws the mask with a 0.5 alpha threshold, replacing
			// the stencil with 1 where fragments pass. After that it stops writing and sets the
			// test to EQUAL 1, so later draws appear only over solid terrain.
			BogusCore.egl.clearStencil(0);
			BogusCore.egl.setAlphaTestEnabled(true);
			BogusCore.egl.setAlphaTestThreshold(0.5f);
			BogusCore.egl.setStencilTestEnabled(true);
			BogusCore.egl.setStencilMask(0xFF);
			BogusCore.egl.setStencilOp(7680,7680,7681); // GL_KEEP, GL_KEEP, GL_REPLACE
			BogusCore.egl.setStencilFunc(519,1,0xFF); // GL_ALWAYS
			drawTexture(texture, imageIndex, pos, orientation, xScale, yScale, angle);
			BogusCore.egl.setAlphaTestEnabled(false);
			BogusCore.egl.setStencilOp(7680,7680,7680); // GL_KEEP
			BogusCore.egl.setStencilFunc(514,1,0xFF); // GL_EQUAL
		}
	}

	@Override
	public void destroy() {
		// Frees the texture before the base destroy; dispose ignores its flag.
		dispose(true);
		super.destroy();
	}
	@Override
	public void dispose(boolean isGLThread) {
		texture.destroy(BogusCore.egl);
	}
	
}
