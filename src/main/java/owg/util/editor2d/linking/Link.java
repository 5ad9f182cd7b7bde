package owg.util.editor2d.linking;

import java.lang.reflect.Field;

/**
 * One end of a two-way connection between objects: a field of the owner, connected to links held
 * by objects of the opposite owner type. Connecting or disconnecting always changes both ends.
 * Iterating yields the connected links; their owners are the connected objects.
 * 
 * @param <O> The type of the owner.
 * @param <T> The type of the objects this link may connect to.
 */
public abstract class Link<O, T> implements Iterable<Link<? extends T, ? super O>> {
	private final O owner;
	private final Class<T> oppositeOwnerType;
	private final boolean isSingleValued;
	protected final LinkVetoer[] vetoers;
	
	boolean discovered = false;
	Field discoveredField = null;
	
	protected Link(O owner, Class<T> oppositeOwnerType, boolean isSingleValued, LinkVetoer... vetoers) {
		this.owner = owner;
		this.oppositeOwnerType = oppositeOwnerType;
		this.isSingleValued = isSingleValued;
		this.vetoers = vetoers;
	}
	
	public O getOwner() {
		return owner;
	}
	
	public Class<T> getOppositeOwnerType() {
		return oppositeOwnerType;
	}
	
	public boolean isSingleValued() {
		return isSingleValued;
	}
	
	/**
	 * Connects this link and the other one. The owner of each must be an instance of the other's
	 * opposite owner type, and the vetoers of both ends are consulted before anything changes.
	 * A single-valued end first drops its current connection. Linking an already connected pair
	 * does nothing.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public final void link(Link<? extends T, ? super O> other) throws IllegalArgumentException {
		if (contains(other)) {
			return;
		}
		if (!oppositeOwnerType.isInstance(other.getOwner())) {
			throw new IllegalArgumentException(this + " cannot link to " + other + ": " + other.getOwner() + " is not a " + oppositeOwnerType.getSimpleName());
		}
		if (!other.getOppositeOwnerType().isInstance(owner)) {
			throw new IllegalArgumentException(other + " cannot link to " + this + ": " + owner + " is not a " + other.getOppositeOwnerType().getSimpleName());
		}
		checkVeto(other);
		other.checkVeto(this);
		if (isSingleValued && !isEmpty()) {
			unlink(get());
		}
		if (other.isSingleValued() && !other.isEmpty()) {
			((Link)other).unlink(other.get());
		}
		linkImpl(other);
		((Link)other).linkImpl(this);
		notifyOwner(LinkOwner.LINKED);
		other.notifyOwner(LinkOwner.LINKED);
	}
	
	/**
	 * Disconnects this link and the other one; does nothing when they are not connected.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public final void unlink(Link<? extends T, ? super O> other) {
		if (!contains(other)) {
			return;
		}
		unlinkImpl(other);
		((Link)other).unlinkImpl(this);
		notifyOwner(LinkOwner.UNLINKED);
		other.notifyOwner(LinkOwner.UNLINKED);
	}
	
	private void notifyOwner(byte evt) {
		if (owner instanceof LinkOwner) {
			((LinkOwner)owner).linkChanged(this, evt);
		}
	}
	
	private void checkVeto(Link<?, ?> other) {
		for (LinkVetoer vetoer : vetoers) {
			if (vetoer == null) {
				System.err.println("Warning " + this + " has a null vetoer.");
			} else {
				vetoer.checkVeto(this, other);
			}
		}
	}
	
	protected abstract void linkImpl(Link<? extends T, ? super O> other);
	
	protected abstract void unlinkImpl(Link<? extends T, ? super O> other);
	
	/** @return A connected link, or null when there is none. */
	public abstract Link<? extends T, ? super O> get();
	
	/** @return The owner of the connected link given by get(), or null when there is none. */
	public T getOppositeOwner() {
		Link<? extends T, ? super O> l = get();
		return l == null ? null : l.getOwner();
	}
	
	public abstract boolean isEmpty();
	
	public abstract int size();
	
	public abstract boolean contains(Link<?, ?> other);
	
	/** Like contains, for a value of any type. */
	public boolean containsObj(Object other) {
		return other instanceof Link && contains((Link<?, ?>)other);
	}
	
	@Override
	public String toString() {
		return owner + "." + (discoveredField == null ? getClass().getSimpleName() : discoveredField.getName());
	}
}
