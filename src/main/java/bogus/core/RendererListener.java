/*
 * Single callback for changes to the canvas size.
 */
package bogus.core;

public interface RendererListener {
	void canvasResized();
}
