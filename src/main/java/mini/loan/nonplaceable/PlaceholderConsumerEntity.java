/*
 * Places one ClickableDebitor per Placeholder linked through the queue output, pairing the i-th
 * link with the i-th debitor from the subclass. When canRegenerate allows it and equalsMonitor
 * reports a change, regenerate snapshots the data with setToMonitor, destroys the previous
 * entities and rebuilds them. step runs regenerate, then the stepImpl hook, then the base step.
 * start calls clear, and destroy also removes every placed entity.
 */
package mini.loan.nonplaceable;

import java.util.LinkedList;

import mini.loan.Debitor;
import mini.loan.entity.Placeholder;
import mini.owg.MinEntity;

import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.LinkSet;
import owg.util.editor2d.linking.Output;
import owg.util.euclidian.V2D;

public abstract class PlaceholderConsumerEntity extends MinEntity implements Startable2D {
	@Output
    private final LinkSet<PlaceholderConsumerEntity, Placeholder> queue = new LinkSet<>(this, Placeholder.class, LinkConstraints.noSelfReferences);
	private final LinkedList<ClickableDebitor> placed = new LinkedList<>();

	public abstract int length();
	public abstract boolean equalsMonitor();
	public abstract void setToMonitor();
	public abstract Debitor get(int index);
	public abstract void clear();
	public abstract ClickableDebitor make(Placeholder p, Debitor d);

	protected boolean canRegenerate() { return true; }

	private final void regenerate() {
		if (!canRegenerate() || equalsMonitor())
			return;
		setToMonitor();
		for (ClickableDebitor c : placed)
			c.destroy();
		placed.clear();
		// Builds only as many as both sides allow: 5 debitors and 3 linked placeholders give 3
		// entities.
		int l = Math.min(length(), queue.size());
		for (int i = 0; i < l; ++i)
			placed.add(make((Placeholder) queue.get(i).getOwner(), get(i)));
	}

	@Override
	public final void step() {
		regenerate();
		stepImpl();
		super.step();
	}

	protected void stepImpl() { }

	@Override
	public final void destroy() {
		// Destroys the placed entities, then forgets them.
		for (ClickableDebitor c : placed)
			c.destroy();
		placed.clear();
		super.destroy();
	}

	@Override
	public void start() { clear(); }

	public PlaceholderConsumerEntity(V2D pos) {
		super(pos);
		// Runs the subclass overrides before the subclass constructor body has executed.
		regenerate();
	}
}
