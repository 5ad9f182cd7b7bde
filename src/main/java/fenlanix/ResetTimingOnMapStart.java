/*
 * Resets the animator timing in BogusCore whenever the editor reports MAP_STARTED; every other
 * flag is ignored.
 */
package fenlanix;

import bogus.core.BogusCore;

import owg.util.editor2d.Editor2D;

public class ResetTimingOnMapStart implements Editor2D.EditorListener {
    @Override
    public void stateChanged(Editor2D editor, Editor2D.Flag s) {
        if(s == Editor2D.Flag.MAP_STARTED)
            BogusCore.resetAnimatorTiming();
    }
}
