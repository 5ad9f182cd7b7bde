/*
 * Loads items by key and fades them in or out over steps.
 */
package mini.credits;

public interface Slideshow<T> {
    void load(T videoSpecFileName);
    void in(int fadeTimeSteps);
    void out(int fadeTimeSteps);
}
