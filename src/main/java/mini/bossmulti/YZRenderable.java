/*
 * Draws an object through render2 after translating to its position, with y reused as z, inside a
 * pushed and popped modelview matrix.
 */
package mini.bossmulti;

import bogus.core.BogusCore;

import owg.util.euclidian.V2F;

public interface YZRenderable {
	V2F getRenderPos();

	default void render() {
		BogusCore.egl.modelviewMatrix().push();
		V2F renderPos = getRenderPos();
		BogusCore.egl.modelviewMatrix().translatef(renderPos.p[0], renderPos.p[1], renderPos.p[1]);
		render2();
		BogusCore.egl.modelviewMatrix().pop();
	}

	void render2();
}
