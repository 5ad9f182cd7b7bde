package mini.track;

import owg.util.editor2d.InstanceList;

/**
 * A track heads up display overlay.
 */
public interface TrackHud {
    /**
     * The HUD's own entity list, separate from the list this entity lives in.
     */
    InstanceList getInstanceList();
    void drawToScreen();
}
