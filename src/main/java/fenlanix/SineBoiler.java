/*
 * Translates the matrix by a sine of elapsed seconds on each axis, each with its own rate, phase
 * and amplitude, and leaves z alone. For example, xRadScalar 2π, xRadOffset 0 and xScalar 3 swing
 * x between -3 and 3 once per second.
 */
package fenlanix;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;

public class SineBoiler {
    public static void applyTranslation(MatrixStack mvm, float xRadScalar, float xRadOffset, float xScalar, float yRadScalar, float yRadOffset, float yScalar, float seconds) {
        mvm.translatef(Calc.fastSin(seconds * xRadScalar + xRadOffset) * xScalar, Calc.fastSin(seconds * yRadScalar + yRadOffset) * yScalar, 0);
    }
}
