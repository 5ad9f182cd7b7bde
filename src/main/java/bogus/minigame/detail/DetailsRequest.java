/*
 * Plain public fields grouping a size vector with five fonts used for different text roles.
 */
package bogus.minigame.detail;

import owg.util.euclidian.V2D;
import owg.util.opengl.GLFont;

public class DetailsRequest {
    
    public V2D size;
    public GLFont tabs, description, section, mappings, credits;
    
}
