package owg.util.editor2d.linking;

/**
 * An object that wants to know when one of its links is connected or disconnected.
 */
public interface LinkOwner {
	public static final byte LINKED = 1;
	public static final byte UNLINKED = 2;
	
	/**
	 * @param theLink The owner's link that changed.
	 * @param evt LINKED or UNLINKED.
	 */
	public void linkChanged(Link<?, ?> theLink, byte evt);
}
