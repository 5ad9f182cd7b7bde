/*
 * Contract for things that apply an effect when picked up.
 */
package mini.legs;

public interface Collectible {
    void collect();

}
