/*
 * Byte constants from 1 to 11, one per cursor choice; the class holds no state or behaviour, so
 * callers store and compare these values directly.
 */
package bogus.minigame.detail;

public class Cursor {
    
    public static final byte DRUMMER        = 1;
    public static final byte MEATFIEND      = 2;
    public static final byte MS_PEANUT      = 3;
    public static final byte BOBUCK         = 4;
    public static final byte BOGUS          = 5;
    public static final byte BORGUS         = 6;
    public static final byte BORGUS_GOGGLED = 7;
    public static final byte GREGG          = 8;
    public static final byte UBERWORM       = 9;
    public static final byte DASSDOGG       = 10;
    public static final byte DYNAMITE       = 11;
    
}
