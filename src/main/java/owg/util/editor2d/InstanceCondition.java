package owg.util.editor2d;

/**
 * Decides which entities of an InstanceList take part in stepping or rendering.
 */
@FunctionalInterface
public interface InstanceCondition {
	/**
	 * Gets the entity. Returns true to let it take part.
	 */
	public boolean accept(Object inst);
}
