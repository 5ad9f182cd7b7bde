/*
 * Callback a Button invokes when a press is released over it, passing that button.
 */
package loc.dmv;

public interface ButtonListener {

    void clicked(Button b);
}
