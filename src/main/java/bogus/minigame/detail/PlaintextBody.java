/*
 * Tab body that wraps its text to the width inside the margins and anchors it at the point of the
 * inner area given by origin's dx and dy; for example, a dx of 0.5 places the anchor halfway
 * across.
 */
package bogus.minigame.detail;

import bogus.core.BogusCore;

import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2F;
import owg.util.opengl.GLFont;

public class PlaintextBody implements Tab.Body {
    
    public V2F margin;
    public GLFont font;
    public String text;
    public Compass origin;
    
    @Override
    public void render(MatrixStack mvm, double width, double height) {
        // Margins are taken from both sides, e.g. width 200 with x margin 10 leaves 180 for
        // wrapping.
        V2F available = new V2F((float)width - margin.x() * 2, (float)height - margin.y() * 2);
        String constrainedText = font.getConstrainedText(text, available.x(), null);
        font.render(
                BogusCore.egl,
                constrainedText,
                margin.x() + (origin.dx * available.x()),
                margin.y() + (origin.dy * available.y()),
                origin);
    }
    
}
