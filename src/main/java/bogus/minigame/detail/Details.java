/*
 * Holder for a single publicly assignable Panel, with no behaviour of its own.
 */
package bogus.minigame.detail;

public class Details {
    
    public Panel information;
    
}
