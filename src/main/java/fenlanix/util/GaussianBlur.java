/*
 * Contract for blurring whatever a drawing callback renders over a given number of passes,
 * returning the framebuffer object that holds the result.
 */
package fenlanix.util;

import owg.util.opengl.FramebufferObject;

public interface GaussianBlur {

	FramebufferObject blur(Runnable drawer, int passes);

}
