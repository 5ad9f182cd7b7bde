/*
 * Set of strings built from the text form of a string array, parsed with the generic array parser;
 * duplicates in the text collapse into one entry.
 */
package mini.gallery;

import java.util.Collections;
import java.util.HashSet;

import owg.shallowserializer.GenericArrayParser;
import owg.shallowserializer.TypeParser;

public class StringHashSet extends HashSet<String> {
	private static final long serialVersionUID = 1860133013097522645L;

	public StringHashSet() {
		
	}
	
	@SuppressWarnings("ALL")
	public StringHashSet(final String source) {
		// The text "null", even with surrounding spaces, is rejected rather than parsed into a
		// null array.
		if (source.trim().equals("null")) throw new IllegalArgumentException();
		final GenericArrayParser<String> sArrayParser = new GenericArrayParser(String.class, TypeParser.stringParser, 0);
		Collections.addAll(this, (String[]) sArrayParser.parse(String[].class, source, null));
	}
}
