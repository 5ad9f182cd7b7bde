/*
 * RenderableSection draws a section centred in a given width. An optional heading goes at the top,
 * centred. Below it the rows are drawn as a block aligned on the left, and the block is centred by
 * the widest description. mvm is left moved down past everything drawn, so the caller can draw the
 * next section straight below.
 */
package bogus.minigame.detail.controls;

import bogus.core.BogusCore;

import java.util.List;
import java.util.Set;

import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.GLFont;

class RenderableSection {

	RenderableSection(Set<Class<? extends Mapping>> usedMappingTypes, List<RenderableMapping> mappings, Section source) {
		this.usedMappingTypes = usedMappingTypes;
		this.mappings = mappings;
		this.source = source;
	}
	
	void render(MatrixStack mvm, float width, RenderConfiguration config, ControlsRenderer.MarkerAccumulator markers) {
		if(source.heading != null) {
			config.headingFont.render(BogusCore.egl, source.heading, width / 2f, 0, Compass.NORTH);
			mvm.translatef(0, config.headingYMargin + config.headingFont.getStringHeight(source.heading), 0);
		}
		float maxWidth = 0;
		for(RenderableMapping rm : mappings) maxWidth = Math.max(rm.getDescriptionWidth(config.mappingConfig), maxWidth);
		// For example, a width of 400 and a widest description of 300 give x=50.
		float x = (width - maxWidth) / 2;
		for(RenderableMapping rm : mappings) {
			mvm.push();
			mvm.translatef(x, 0, 0);
			// Each row steps down by the margin plus half its text height.
			float y = config.mappingYMargin + rm.renderDescription(mvm, config.mappingConfig, markers);
			mvm.pop();
			mvm.translatef(0, y, 0);
		}
	}
	
	static class RenderConfiguration {
		GLFont headingFont;
		float headingYMargin = 10;
		float mappingX = 12 * 4;
		RenderableMapping.RenderConfiguration mappingConfig;
		float mappingYMargin = 8;
	}
	
	/**
	 * These are the mapping classes used in the section, in insertion order, as gathered by
	 * Section.
	 */
	final Set<Class<? extends Mapping>> usedMappingTypes;
	final List<RenderableMapping> mappings;
	private final Section source;
}
