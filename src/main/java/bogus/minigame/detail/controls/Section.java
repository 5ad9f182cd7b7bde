/*
 * Section holds an optional heading and its mappings in order. asRenderable makes two passes. The
 * first finds the longest label and collects the mapping types used. The second formats each row
 * to that longest label, with at least 3 dots, and takes marker numbers from the counter it is
 * passed.
 */
package bogus.minigame.detail.controls;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import owg.util.data.IOrderHashSet;

public class Section {
	
	public Section(String heading, Mapping... mappings) {
		this.mappings = mappings;
		this.heading = heading;
	}
	
	/**
	 * A null heading makes RenderableSection skip the heading and its margin.
	 */
	public Section(Mapping... mappings) {this(null, mappings);}
	
	public RenderableSection asRenderable(int[] markerNumber) {
		Set<Class<? extends Mapping>> usedMappingTypes = new IOrderHashSet<Class<? extends Mapping>>();
		List<RenderableMapping> result = new LinkedList<>();
		int maxReadableInputLength = 0;
		for(Mapping m : mappings) {
			maxReadableInputLength = Math.max(maxReadableInputLength, m.readableInput.length());
			m.registerUsedMappingTypes(usedMappingTypes);
		}
		// The longest label must be known before any row is padded, which is why this is a second
		// pass.
		for(Mapping m : mappings) {result.add(m.asRenderable(maxReadableInputLength, 3, markerNumber));}
		return new RenderableSection(usedMappingTypes, result, this);
	}
	
	private final Mapping[] mappings;
	final String heading;
}
