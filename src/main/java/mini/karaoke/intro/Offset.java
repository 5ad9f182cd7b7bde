/*
 * Supplies x and y offsets by talking state and stage.
 */
package mini.karaoke.intro;

public interface Offset {

    public float getX(boolean talking, int stage);

    public float getY(boolean talking, int stage);

}
