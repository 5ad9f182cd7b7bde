/*
 * Spark particle. Its speed is set to the given direction scaled to sp, changed by -1 through
 * accelerate each step, and the spark is destroyed once the speed is zero. It is drawn as one
 * segment into a shared LineBuffer, skipped if the buffer is disposed.
 */
package mini.dicks;

import mini.owg.OwgEntity2D;

import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.LineBuffer;

public class Gnist extends OwgEntity2D {

	private LineBuffer buf;

	public Gnist(V2D pos, LineBuffer buf, double dx, double dy, double sp) {
		super(pos, -10, 0);
		this.buf = buf;
		// Normalizing first makes sp the exact starting speed, whatever the length of (dx, dy).
		speed.set(dx, dy).normalize().multiply(sp);
	}

	public void step() {
		speed.accelerate(-1);
		super.step();
		if (speed.isZero())
			destroy();
	}

	public void render() {
		if (!buf.isDisposed()) {
			buf.put(pos, ColorF.BLACK.getFloat());
			final float splen = (float) speed.len();
			// The segment runs from black at pos to pos plus twice the speed, and faster sparks
			// are brighter: a speed of 16 gives (1, 0.5, 0.25).
			buf.put(pos.clone().add(speed, 2), new ColorF(Math.min(1, splen / 16), Math.min(1, splen / 32), Math.min(1, splen / 64), 1).getFloat());
		}
	}
}
