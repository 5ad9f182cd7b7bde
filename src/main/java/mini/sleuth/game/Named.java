/*
 * Entities supply a display name; nametag colour defaults to null and offset to 2.
 */
package mini.sleuth.game;

import owg.util.opengl.ColorF;

public interface Named{
    public String name();
    
    public default ColorF nametagColor(){
        return null;
    }
    
    public default float nametagOffset(){
        return 2f;
    }
}
