/*
 * Builds vetoers that reject a link whose target is the very object given, compared by identity.
 */
package owg.util.editor2d.referencing;

public class ReferenceConstraints {
	public static ReferenceVetoer<Object> noSelfReferences(Object self) {
		return (reference, other) -> {
			if (other == self) {
				throw new IllegalArgumentException("Cannot refer to self!");
			}
		};
	}
}
