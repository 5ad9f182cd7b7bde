/*
 * Renders a Camera2D at a position and size blended between the previous and the current step.
 * beginStep snapshots both values, and render swaps in the blend only while super.render() runs.
 * The setters overwrite both snapshots, so a jump is not interpolated.
 */
package fenlanix.util;

import java.util.function.Supplier;

import owg.util.DimensionSupplier;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V2D;

public class LerpedCamera2D extends Camera2D {

	public LerpedCamera2D(final InstanceList list, V2D pos, V2D size, DimensionSupplier dimensionSupplier,
			boolean fixedAspect, float zNear, float zFar, Supplier<Float> interpolationFactorSupplier) {
		super(list, pos, size, dimensionSupplier, fixedAspect, zNear, zFar);
		this.interpolationFactorSupplier = interpolationFactorSupplier;
	}

	private final Supplier<Float> interpolationFactorSupplier;

	private final V2D posPrev = new V2D();
	private final V2D sizePrev = new V2D();
	
	@Override
	public void beginStep() {
		super.beginStep();
		posPrev.set(pos);
		sizePrev.set(size);
	}

    @Override
    public void render() {
		V2D pushedPos = pos.clone();
		V2D pushedSize = size.clone();
		// The supplied value is inverted before it becomes the averaging weight toward the
		// previous snapshot; restoring the pushed copies afterwards keeps the step logic working
		// on the true values.
		float factor = 1F - interpolationFactorSupplier.get();
		pos.makeAverage(posPrev, factor);
		size.makeAverage(sizePrev, factor);
		super.render();
		pos.set(pushedPos);
		size.set(pushedSize);
		
	}

	public void setPosition(V2D pos) {
		this.posPrev.set(pos);
		this.pos.set(pos);
	}

	public void setSize(V2D size) {
		this.sizePrev.set(size);
		this.size.set(size);
	}
}
