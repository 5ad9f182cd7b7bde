/*
 * Mouse entry for a controls listing whose label is built from a button id and a modifier word;
 * when an id is given, it draws a short line from that button's point on the mouse diagram toward
 * its marker.
 */
package bogus.minigame.detail.controls;

import java.util.HashMap;

import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2F;

public class Button extends Mapping {
    
    private final Integer buttonCode;
    
    public Button(String description) {
        this("Move Mouse", description);
    }
    
    /**
     * Label-only form; with no button code, producesMarker returns false and no diagram line is
     * drawn.
     */
    public Button(String movement, String action) {
        super(movement, action);
        buttonCode = null;
    }
    
    public Button(int id, String description) {
        this("Click", id, description);
    }
    
    public Button(String modifier, int id, String description) {
        super(getButtonName(id, modifier), description);
        buttonCode = id;
    }
    
    /**
     * Ids 1 and 2 map to Left and Middle, and every other id falls through to Right, e.g. (3,
     * "Click") gives "Right Click".
     */
    public static final String getButtonName(int input, String modifier) {
             if (input == 1)    return "Left "+modifier;
        else if (input == 2)    return "Middle "+modifier;
        else                    return "Right "+modifier;
    }

    @Override
    protected boolean producesMarker() {
        if (buttonCode != null)
            return true;
        else
            return false;
    }

    @Override
    protected void renderLinesToMarkerImpl(MatrixStack mvm, float weight) {
        V2F o = getDiagramOrigin();
        mvm.translatef(o.x(), o.y(), 0);
        // The line runs straight from the button's point 0.275 diagram units along negative y.
        drawLineAndTranslate(0, 0, 0, -0.275f, weight);
    }

    @Override
    protected V2F getDiagramOrigin() {
        return DIAGRAM_UNITS.get(buttonCode);
    }
    
    private static final HashMap<Integer,V2F> DIAGRAM_UNITS = new HashMap<>();
    static {
        // button id, then its x and y in diagram texture pixels
        final int tmp[] = {
            1,      117,    338,
            3,      163,    356
        };
        // The flat table is read three ints at a time and pixels are converted to fractions of the
        // picture size, e.g. (117, 338) becomes about (0.242, 0.777).
        for (int i = 0; i < tmp.length; i+=3) {
            DIAGRAM_UNITS.put(tmp[i], ControlsRenderer.asKeyboardMouseTextureUnit(tmp[i+1], tmp[i+2]));
        }
    }
    
    public static final Button MOUSE_TO_INTERACT = new Button("Mouse", "Interact");
    
}
