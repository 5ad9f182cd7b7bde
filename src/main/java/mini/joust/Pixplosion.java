/*
 * Breaks one sprite frame into a cloud of coloured points. Each opaque pixel becomes a point, and
 * its velocity is the base speed plus random jitter plus an outward push proportional to its
 * distance from the sprite centre. Each step moves every point, adds 0.1 to its downward speed and
 * marks the buffer for upload. The effect ends once no point remains above the bottom edge.
 */
package mini.joust;

import bogus.core.BogusCore;

import java.util.ArrayList;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.VertexF;

public class Pixplosion extends OwgEntity2D implements Ephemeral {
	private final static V2F DEFAULT_RANDOM = new V2F(2, 1);
	private final static V2F DEFAULT_STRENGTH = new V2F(3, 1.5f);
	public final Joust joust = Joust.instance(Joust.class);
	final HPRF points;
	/**
	 * speeds runs parallel to the model's vertices: entry j belongs to vertex j.
	 */
	V2F[] speeds;

	public Pixplosion(V2D pos, V2D baseSpeed, int depth, Tex texture, int image, boolean flip) {
		this(pos, baseSpeed, depth, texture, image, flip, Compass.CENTER, DEFAULT_STRENGTH, DEFAULT_RANDOM);
	}

	public Pixplosion(V2D pos, V2D baseSpeed, int depth, Tex texture, int image, boolean flip, Compass orientation,
	        V2F strength, V2F random) {
		super(pos, depth, 0);
		// orientation scales the texture size to choose the anchor point. The added 0.5 places
		// each point at the centre of its pixel.
		float xorig = (float) pos.x() - orientation.dx * texture.width + 0.5f;
		float yorig = (float) pos.y() - orientation.dy * texture.height + 0.5f;
		// Pixel data is RGBA, four bytes per pixel, row by row, and j walks it in that order.
		byte[] data = texture.data[image];
		ArrayList<V2F> speedsL = new ArrayList<V2F>();
		// 0 is the point primitive mode
		points = BogusCore.egl.genModel("Pixplosion", true, false, 0, 2, false, 3, 0, 0);
		assert points != null;
		{
			int j = 0;
			// The scale gives edge pixels a push of about plus or minus strength. With width 16
			// and strength 3, sx is 0.375, so x 0 gets -3 and x 15 gets 2.625.
			float sx = strength.x() * 2f / texture.width;
			float sy = strength.y() * 2f / texture.height;
			int xStart, xEnd, xDir;
			// With flip, x counts down while j still reads forward, so the first pixel read lands
			// at x width-1 and the frame is mirrored.
			if (flip) {
				xStart = texture.width - 1;
				xEnd = -1;
				xDir = -1;
			} else {
				xStart = 0;
				xEnd = texture.width;
				xDir = 1;
			}
			for (int y = 0; y < texture.height; y++)
				for (int x = xStart; x != xEnd; x += xDir) {
					// Transparent pixels are skipped, but j still advances past them.
					if (data[j + 3] != 0) {
						points.addIndex(points.getVListSize());

						float r = (data[j] & 0xFF) / 255f;
						float g = (data[j + 1] & 0xFF) / 255f;
						float b = (data[j + 2] & 0xFF) / 255f;
						points.addVertex(new VertexF(new float[] { xorig + x, yorig + y }, null, new float[] { r, g, b },
						        null, null));

						speedsL.add(baseSpeed.asV2F().add(V2F.fastRandom().multiply(random.x(), random.y()))
						        .add((x - texture.width / 2f) * sx, (y - texture.height / 2f) * sy));
					}
					j += 4;
				}
		}
		points.end(BogusCore.egl);
		speeds = speedsL.toArray(new V2F[speedsL.size()]);
	}

	@Override
	public void step() {
		super.step();

		// Update the position buffer each frame
		boolean onScreen = false;
		float[] data = points.getVData();
		int stride = points.getVStride();
		int i = 0, j = 0;
		// i steps by the vertex stride and j by one, adding each point's speed to the x and y at
		// the start of its vertex record.
		while (i < data.length) {
			data[i] += speeds[j].p[0];
			data[i + 1] += speeds[j].p[1];
			// A point still above the bottom edge keeps the effect alive, including points thrown
			// upward.
			if (data[i + 1] < joust.height())
				onScreen = true;
			speeds[j].p[1] += 0.1f;

			i += stride;
			j++;
		}
		points.requestVUpdate();

		// With no opaque pixels there are no points, so onScreen stays false and the effect
		// destroys itself on its first step.
		if (!onScreen)
			destroy();
	}

	@Override
	public void render() {
		BogusCore.egl.disableTexture();
		BogusCore.egl.setColor(ColorF.WHITE);
		points.render();
	}
}
