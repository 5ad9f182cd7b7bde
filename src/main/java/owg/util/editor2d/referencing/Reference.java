/*
 * Base for editor link fields that hold one or many targets of a given type. reference runs every
 * vetoer on the candidate before the subclass stores it, so any vetoer throwing
 * IllegalArgumentException blocks the link. unreference runs no veto. The package-level discovered
 * fields are filled by ReferenceUtil's field scan, which records the first owner and field found
 * holding this instance.
 */
package owg.util.editor2d.referencing;

import java.lang.reflect.Field;

public abstract class Reference<T> implements Iterable<T> {
	private final Class<T> referenceType;
	boolean discovered = false;
	public Object discoveredOwner = null;
	Field discoveredField = null;
	protected final ReferenceVetoer<? super T>[] vetoers;
	private final boolean isSingleValued;
	
	@SafeVarargs
	protected Reference(Class<T> referenceType, boolean isSingleValued, ReferenceVetoer<? super T>... vetoers) {
		this.referenceType = referenceType;
		this.isSingleValued = isSingleValued;
		this.vetoers = vetoers;
	}
	
	public Class<?> getReferenceType() {
		return referenceType;
	}
	
	public final void reference(T t) throws IllegalArgumentException {
		checkVeto(t);
		referenceImpl(t);
	}
	
	protected abstract void referenceImpl(T t);
	
	public final void unreference(T t) {
		unreferenceImpl(t);
	}
	
	protected abstract void unreferenceImpl(T t);
	
	public abstract T get();
	
	public abstract boolean isEmpty();
	
	public abstract int size();
	
	public abstract boolean contains(T object);
	
	public boolean isSingleValued() {
		return isSingleValued;
	}
	
	/**
	 * Null entries in the vetoer array are reported on standard error and skipped, so they do not
	 * stop the check.
	 */
	private void checkVeto(T referred) {
		for (ReferenceVetoer<? super T> vetoer : vetoers) {
			if (vetoer == null) {
				System.err.println("Warning " + this + " has a null vetoer.");
			} else {
				vetoer.checkVeto(this, referred);
			}
		}
	}
}
