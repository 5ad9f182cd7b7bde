/*
 * Callback that rejects a proposed link by throwing IllegalArgumentException.
 */
package owg.util.editor2d.referencing;

public interface ReferenceVetoer<T> {
	public void checkVeto(Reference<? extends T> reference, T referred) throws IllegalArgumentException;
}
