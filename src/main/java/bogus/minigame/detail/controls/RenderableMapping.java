/*
 * RenderableMapping is a formatted row, its optional marker number and its source mapping.
 * renderDescription draws the row's marker left of the text and the text anchored west at the
 * origin. renderLinesToMarker lets the mapping draw its leader line and then records a marker
 * wherever the matrix ends up. A marker stores its position after transforming it through the
 * current matrix, so it can be drawn later by Marker.render, which picks its tile from the atlas
 * by index.
 */
package bogus.minigame.detail.controls;

import bogus.core.BogusCore;

import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2F;
import owg.util.opengl.GLFont;

class RenderableMapping {
	
	RenderableMapping(String listedDescription, Integer markerNumber, Mapping mapping) {
		this.listedDescription = listedDescription;
		this.markerNumber = markerNumber;
		this.mapping = mapping;
	}
	
	float getDescriptionWidth(RenderConfiguration config) {return config.font.getStringWidth(listedDescription);}
	
	float renderDescription(MatrixStack mvm, RenderConfiguration config, ControlsRenderer.MarkerAccumulator result) {
		mvm.push();
		mvm.translatef(config.markerXOffset, 0, 0);
		accumulateMarker(mvm, result);
		mvm.pop();
		config.font.render(BogusCore.egl, listedDescription, 0, 0, Compass.WEST);
		// Half the text height is returned, and RenderableSection adds a margin to it to get each
		// row's step down.
		return config.font.getStringHeight(listedDescription) / 2f;
	}
	
	static class RenderConfiguration {
		GLFont font;
		/**
		 * The default of -12 places the marker to the left of the row's text.
		 */
		float markerXOffset = -12;
	}
	
	final void renderLinesToMarker(MatrixStack mvm, float weight, ControlsRenderer.MarkerAccumulator result) {
		mapping.renderLinesToMarker(mvm, weight);
		accumulateMarker(mvm, result);
	}
	
	private void accumulateMarker(MatrixStack mvm, ControlsRenderer.MarkerAccumulator result) {
		// A null number means the mapping does not produce a marker, so nothing is recorded.
		if(markerNumber != null) {
			Marker m = new Marker(new V2F(), markerNumber);
			// Transforming the zero point gives the current origin in the matrix's output space.
			mvm.transform(m.pos.p);
			result.append(m);
		}
	}
	
	static class Marker {
		
		private Marker(V2F pos, int index) {
			this.pos = pos;
			this.index = index;
		}
		
		public void render(MatrixStack mvm, float scale) {
			mvm.push();
			mvm.translatef(pos.x(), pos.y(), 0);
			mvm.scalef(scale, scale, 1);
			BogusCore.egl.textureMatrix().push();
			BogusCore.egl.textureMatrix().scalef(1 / ControlsRenderer.ATLAS_SIZE.x(), 1 / ControlsRenderer.ATLAS_SIZE.y(), 1);
			// For index 2, the tile starts at x 0+44=44 and y 490. The later 22-unit scale makes
			// it cover 44..66 by 490..512 in atlas pixels, which the first scale turns into
			// texture coordinates.
			BogusCore.egl.textureMatrix().translatef(TEX_TOPLEFT.x() + (SIZE * index), TEX_TOPLEFT.y(), 0);
			BogusCore.egl.textureMatrix().scalef(SIZE, SIZE, 1);
			BogusCore.egl.unitSquare.render();
			BogusCore.egl.textureMatrix().pop();
			mvm.pop();
		}
		
		public final V2F pos;
		private final int index;
		private static final V2F TEX_TOPLEFT = new V2F(0, 490);
		private static final float SIZE = 22;
	}
	
	private final String listedDescription;
	private final Integer markerNumber;
	private final Mapping mapping;
}
