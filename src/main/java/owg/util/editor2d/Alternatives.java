package owg.util.editor2d;

import java.util.HashMap;

/**
 * A registry of pairs of classes that are alternatives of each other.
 */
public class Alternatives {
		
	private Alternatives() {
		
	}
	
	/**
	 * Holds both directions of every pair, so adding a class that is already paired overwrites its
	 * old partner, while the old partner still maps back to it.
	 */
	private static HashMap<Class<?>, Class<?>> alternatives = new HashMap<>();
	
	/**
	 * Gets the alternate class if one was defined with add() otherwise null
	 * @param orig The class to get the alternate for
	 * @return The alternate class, or null if not found
	 */
	public static Class<?> get(Class<?> orig) {
		return alternatives.get(orig);
	}
	
	/**
	 * Adds two classes as alternatives of each other.
	 * Call this once for each possible pair, since it implicitly sets both directions.
	 * @param alt1 One type
	 * @param alt2 Another type
	 */
	public static void add(Class<?> alt1, Class<?> alt2) {
		// Both puts are needed so that get() works from either side of the pair; add(A, B) makes
		// get(A) return B and get(B) return A.
		alternatives.put(alt1,alt2);
		alternatives.put(alt2,alt1);

	}
 
}
