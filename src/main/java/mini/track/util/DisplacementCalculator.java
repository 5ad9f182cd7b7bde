package mini.track.util;

import mini.track.placeable.PlaceableHeightmap;

import owg.util.euclidian.V2F;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public final class DisplacementCalculator {

	private static final V2F tmp = new V2F();
	
	/**
	 * Project world position onto unit scaled texture coordinates.
	 */
	private static V2F projectOnto(float x, float y, PlaceableHeightmap heightmap) {
		// Shifts the point so the heightmap's lower corner, at position minus scale, becomes the
		// origin. Dividing by twice the scale then maps the map's full extent to 0..1.
		tmp.set(x, y).add(-((float)heightmap.getX() - heightmap.getXScale()), -((float)heightmap.getY() - heightmap.getYScale()));
		
		tmp.p[0] /= heightmap.getXScale() * 2;
		tmp.p[1] /= heightmap.getYScale() * 2;
		
		return tmp;
	}
	
	public static Float getDisplacementAt(PlaceableHeightmap heightmap, float x, float y) {
		final V2F unitPos = projectOnto(x, y, heightmap);
		
		// Points outside the map return null rather than a height, so callers must check for null.
		if (unitPos.x() < 0 || unitPos.x() >= 1 || unitPos.y() < 0 || unitPos.y() >= 1) {
			return null;
		}
		
		final Tex mapTexture = TextureLib.tex(heightmap.displacementTextureName.get());
		final float red = sampleRedWithPrecision(mapTexture, unitPos.x(), unitPos.y(),
				heightmap.tesselationFactor.get().intValue(), heightmap.tesselationFactor.get().intValue());
		
		// A red value of 0.5 maps to z itself, and red spans z ± zScale/2.
		return (float) (heightmap.z.get().doubleValue() + (red - 0.5f) * heightmap.zScale.get().floatValue());
	}
	
	/**
	 * Quick and dirty 1x1 red-only bilinear interpolation sampler.
	 */
	private static float sampleRed(Tex tex, float unitX, float unitY) {
		final int w = tex.width, h = tex.height;
		
		// Clamping to w-1 keeps unit 1.0 from indexing past the last pixel.
		final float x = Math.min(unitX * w, w - 1),
				y = Math.min(unitY * h, h - 1);
		final int x0 = (int) x, y0 = (int) y;
		
        final float fracX = x - x0,
        		fracY = y - y0;
        
		final int x1 = Math.min(x0 + 1, w - 1),
				y1 = Math.min(y0 + 1, h - 1);
		
		final int stride = tex.getBytesPerPixel();
		// Reads only the first byte of each pixel, which is the red channel, from mip level 0.
		byte nw = tex.data[0][stride * (x0 + y0 * w)],
				ne = tex.data[0][stride * (x1 + y0 * w)],
				sw = tex.data[0][stride * (x0 + y1 * w)],
				se = tex.data[0][stride * (x1 + y1 * w)];
		
		
		return lerpFourPixels(fracX, fracY, nw, ne, sw, se);
	}
	
	/**
	 * Quick and dirty 1x1 red-only bilinear interpolation sampler.
	 */
	private static float sampleRedWithPrecision(Tex tex, float unitX, float unitY, int precisionX, int precisionY) {
		
		// Samples the texture on a coarser grid of precisionX by precisionY cells, then blends
		// between grid corners. The result stays smooth at the tessellation resolution.
		final float x = unitX * (precisionX),
				y = unitY * (precisionY);
		final float x0 = (int) (x), y0 = (int) (y);
		
		final float nw = sampleRed(tex, x0 / precisionX, y0 / precisionY),
				ne = sampleRed(tex, (float)Math.floor(unitX * (precisionX) + 1) / precisionX, y0 / precisionY),
				sw = sampleRed(tex, x0 / precisionX, (float)Math.floor(unitY * (precisionY) + 1) / precisionY),
				se = sampleRed(tex, (float)Math.floor(unitX * (precisionX) + 1) / precisionX, (float)Math.floor(unitY * (precisionY) + 1) / precisionY);
        
        final float fracX = x - x0,
        		fracY = y - y0;
        		
		return lerpFourPixels(fracX, fracY, nw, ne, sw, se);
	}
	
	/**
	 * Magic linear interpolation triangle method.
	 * Will give incorrect results outside of unit scale, 0 to 1, and may give incorrect results on edge case.
	 */
	private static float lerpFourPixels(float x, float y, byte nw, byte ne, byte sw, byte se) {
		
		// Splits the cell along its diagonal and blends the three corners of whichever triangle
		// contains the point. At x=0.25, y=0.25 the weights are nw 0.5, ne 0.25 and sw 0.25.
		if (x + y < 1) {
	        // Interpolate weighting three nearest pixels
			return (
					((nw & 0xFF) * (1 - x - y)) +
					((ne & 0xFF) * (x)) +
					((sw & 0xFF) * (y)))
						/ 255f;
	    } else {
	    	// The inverse interpolated weights to the three nearest pixels
	    	return (
	    			((se & 0xFF) * (x + y - 1)) +
	    			((sw & 0xFF) * (1 - x)) +
	    			((ne & 0xFF) * (1 - y)))
						/ 255f;
	    }
	}

	/**
	 * Magic linear interpolation triangle method.
	 * Will give incorrect results outside of unit scale, 0 to 1, and may give incorrect results on edge case.
	 */
	private static float lerpFourPixels(float x, float y, float nw, float ne, float sw, float se) {
		
		if (x + y < 1) {
	        // Interpolate weighting three nearest pixels
			return (
					(nw * (1 - x - y)) +
					(ne * (x)) +
					(sw * (y)));
	    } else {
	    	// The inverse interpolated weights to the three nearest pixels
	    	return (
	    			(se * (x + y - 1)) +
	    			(sw * (1 - x)) +
	    			(ne * (1 - y)));
	    }
	}
	
	private DisplacementCalculator() { }
}
