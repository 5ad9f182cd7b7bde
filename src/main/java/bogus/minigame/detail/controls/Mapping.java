/*
 * Mapping is the base for one row of a controls listing. It pairs a readable input label with a
 * description and formats the two as a row padded with dots. It also has hooks for drawing a
 * leader line from a point on a diagram to a numbered marker. Subclasses turn markers on through
 * producesMarker and supply the diagram origin and the line drawing.
 */
package bogus.minigame.detail.controls;

import bogus.core.BogusCore;

import fenlanix.util.Draw;

import java.util.Set;

import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2F;

public class Mapping {
	
	public Mapping(String mappingName, String description) {
		readableInput = mappingName;
		result = description;
	}
	
	RenderableMapping asRenderable(int maxReadableInputLength, int minSeparationLength, int[] markerNumber) {
		// For example, a longest label of 10 characters, a minimum of 3 and the label "WASD Keys"
		// (9 characters) give 4 dots: "WASD Keys....Movement".
		int totalSeparationLength = minSeparationLength + maxReadableInputLength - readableInput.length();
		StringBuffer sb = new StringBuffer(readableInput.length() + totalSeparationLength + result.length());
		sb.append(readableInput);
		for(int i=0;i<totalSeparationLength;i++) sb.append('.');
		sb.append(result);
		// markerNumber is a one-element array used as a shared counter. Only mappings that produce
		// a marker take its value and increment it, so marker numbers run in a row across every
		// call that shares the array.
		return new RenderableMapping(sb.toString(), producesMarker() ? markerNumber[0]++ : null, this);
	}
	
	protected boolean producesMarker() {return false;}
	
	final void renderLinesToMarker(MatrixStack mvm, float weight) {if(producesMarker()) renderLinesToMarkerImpl(mvm, weight);}
	
	protected void renderLinesToMarkerImpl(MatrixStack mvm, float weight) {}
	
	/**
	 * Only subclasses that have a place on the diagram override this, and the base class throws.
	 */
	protected V2F getDiagramOrigin() {throw new UnsupportedOperationException();}
	
	protected void registerUsedMappingTypes(Set<Class<? extends Mapping>> set) {
		set.add(getClass());
	}
	
	/**
	 * After drawing, the core modelview is moved to (x1,y1), so the next segment drawn from (0,0)
	 * starts where this one ended.
	 */
	protected static void drawLineAndTranslate(float x0, float y0, final float x1, final float y1, float weight) {
		Draw.line(x0, y0, x1, y1, weight);
		BogusCore.egl.modelviewMatrix().translatef(x1, y1, 0);
	}
	
	final String readableInput;
	private final String result;
}
