/*
 * A scene piece that is advanced by step and drawn by render.
 */
package mini.mail;

public interface Displayable {

    void step();

    void render();

}
