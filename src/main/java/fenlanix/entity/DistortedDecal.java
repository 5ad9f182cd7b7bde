/*
 * Decal whose four corners move independently, drawn as a textured triangle strip. Each corner
 * property writes its new point into both state and prev. renderMesh reads the interpolated
 * corners, computes a projective weight q per corner from where the diagonals cross, and sends
 * texture coordinates scaled by q so the texture follows the quad's perspective.
 */
package fenlanix.entity;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL3;

import java.util.function.Function;

import owg.util.data.property.Property;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.SP;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.ImmediateModeWrapper;
import owg.util.opengl.TextureLib;

public class DistortedDecal extends AdvancedDecalBase<DistortedDecal.State> {
	public static class State extends AdvancedDecalBase.State {

		public State(V2F pos) {
			super(pos);
		}

		public V2F topLeft = new V2F();
		public V2F topRight = new V2F();
		public V2F bottomLeft = new V2F();
		public V2F bottomRight = new V2F();
	}

	public DistortedDecal(InstanceList list, V2D pos,
			@SP.Filter(".*\\.(jpg|jpeg|gif|png|bmp)") @SP.FileList(fileTypes = SP.FileList.FileTypes.FILES, folder = "sprites", stringProcessor = TextureLib.TexNameStringProcessor.class, recursive = true) String texture,
			int depth) {
		super(list, new DistortedDecal.State(pos.asV2F()), texture, depth);
	}

	/**
	 * Default corners form the unit square in the local space that AdvancedDecalBase scales and
	 * shifts by orientation.
	 */
	public final Property<V2F> topLeft = makeDistortionProperty(state -> state.topLeft, new V2F(0, 0));
	public final Property<V2F> topRight = makeDistortionProperty(state -> state.topRight, new V2F(1, 0));
	public final Property<V2F> bottomLeft = makeDistortionProperty(state -> state.bottomLeft, new V2F(0, 1));
	public final Property<V2F> bottomRight = makeDistortionProperty(state -> state.bottomRight, new V2F(1, 1));

	private Property<V2F> makeDistortionProperty(Function<DistortedDecal.State, V2F> vector, V2F intialValue) {
		return new Property<>((p, o, n) -> {
			vector.apply(state).set(n);
			vector.apply(prev).set(n);
			return n;
		}, intialValue);
	}

	@Override
	protected void renderMesh(DistortedDecal.State lerped) {
		ImmediateModeWrapper<GL3> im = BogusCore.egl.immediateMode();

		// 5 = triangle strip
		im.glBegin(false, 5, 2, false, 0, 4);

		{
			final float p0x = lerped.topLeft.x();
			final float p0y = lerped.topLeft.y();

			final float p1x = lerped.topRight.x();
			final float p1y = lerped.topRight.y();

			final float p2x = lerped.bottomLeft.x();
			final float p2y = lerped.bottomLeft.y();

			final float p3x = lerped.bottomRight.x();
			final float p3y = lerped.bottomRight.y();

			// Corners are passed in diagonal order, topLeft with bottomRight and topRight with
			// bottomLeft, so q comes back as topLeft, bottomRight, topRight, bottomLeft.
			final float[] q = computeQ(p0x, p0y, p3x, p3y, p1x, p1y, p2x, p2y);

			// Each s and t is the corner's unit coordinate times q, giving 0 or 1 after division
			// by the fourth component; an undistorted square gets q 2 everywhere.
			im.glTexCoord4f(0, 0, 0, q[0]);
			im.glVertex2d(p0x, p0y); // 0
			im.glTexCoord4f(q[2], 0, 0, q[2]);
			im.glVertex2d(p1x, p1y); // 1
			im.glTexCoord4f(0, q[3], 0, q[3]);
			im.glVertex2d(p2x, p2y); // 2
			im.glTexCoord4f(q[1], q[1], 0, q[1]);
			im.glVertex2d(p3x, p3y); // 3
		}

		im.glEnd();
	}

	// Projective texture weights, from each corner's distance to the intersection of the diagonals
	private static float[] computeQ(float p0x, float p0y, float p2x, float p2y, float p1x, float p1y, float p3x,
			float p3y) {
		V2F p0 = new V2F(p0x, p0y);
		V2F p1 = new V2F(p1x, p1y);
		V2F p2 = new V2F(p2x, p2y);
		V2F p3 = new V2F(p3x, p3y);

		V2F c = computeIntersection(p0, p2, p1, p3);

		float d0 = c.distance(p0);
		float d1 = c.distance(p1);
		float d2 = c.distance(p2);
		float d3 = c.distance(p3);

		// Each weight is a corner's distance over the opposite corner's distance, plus one, e.g.
		// distances 1 and 3 give 4/3 and 4.
		return new float[] { d0 / d2 + 1, d2 / d0 + 1, d1 / d3 + 1, d3 / d1 + 1 };
	}

	private static V2F computeIntersection(V2F p0, V2F p2, V2F p1, V2F p3) {
		V2F VLa = p2.clone().sub(p0);
		V2F VLb = p3.clone().sub(p1);

		float tb = computeTb(p0, VLa, p1, VLb);

		return p1.clone().add(VLb, tb);
	}

	private static float computeTb(V2F P0a, V2F VLa, V2F P0b, V2F VLb) {
		// Divides by the larger component of the first diagonal; e.g. start (0,0) direction (1,1)
		// against start (1,0) direction (-1,1) gives tb 0.5, crossing at (0.5,0.5).
		if (Math.abs(VLa.x()) > Math.abs(VLa.y()))
			return (P0a.y() + VLa.y() * (P0b.x() - P0a.x()) / VLa.x() - P0b.y())
					/ (VLb.y() - VLa.y() * VLb.x() / VLa.x());
		else
			return (P0a.x() + VLa.x() * (P0b.y() - P0a.y()) / VLa.y() - P0b.x())
					/ (VLb.x() - VLa.x() * VLb.y() / VLa.y());
	}
}
