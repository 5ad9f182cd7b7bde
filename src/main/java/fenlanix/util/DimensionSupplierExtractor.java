/*
 * Reports the width and height that Calc.computeLetterbox derives from the target's current size
 * and the view aspect. Both are recomputed on every call, so they follow changes to the target.
 */
package fenlanix.util;

import owg.util.Calc;
import owg.util.DimensionSupplier;

public class DimensionSupplierExtractor implements DimensionSupplier {

    private final DimensionSupplier target;
    private final double viewAspect;

    public DimensionSupplierExtractor(DimensionSupplier target, double viewAspect) {
        this.target = target;
        this.viewAspect = viewAspect;
    }

    @Override
    public int getWidth() {
        return Calc.computeLetterbox(target.getWidth(), target.getHeight(), viewAspect).width;
    }

    @Override
    public int getHeight() {
        return Calc.computeLetterbox(target.getWidth(), target.getHeight(), viewAspect).height;
    }

}
