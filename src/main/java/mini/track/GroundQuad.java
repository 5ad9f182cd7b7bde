/*
 * Keeps a transform that puts a quad, given by four corner offsets, on the displaced track surface
 * at (x, y), turned by angle and scaled. update rebuilds it only when an input changes. It first
 * places the corners with a plain rotation and drops each onto the terrain height from getZ. From
 * them it finds the ground normal, tilts the forward direction onto the surface and takes the side
 * vector by cross product. It then rebuilds the matrix from those three vectors. apply multiplies
 * a stack by the result and transform maps a single vertex.
 */
package mini.track;

import mini.track.util.ApproximateQuadNormalCalculator;
import mini.track.util.TrackDisplacementCalculator;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3F;

public class GroundQuad {
    private final float[] topLeftOffset, topRightOffset, bottomLeftOffset, bottomRightOffset;
    private final V3F groundNormal = new V3F(), forwardNormal = new V3F(), sideNormal = new V3F();
    private final V3F
        topLeftPos = new V3F(),
        topRightPos = new V3F(),
        bottomLeftPos = new V3F(),
        bottomRightPos = new V3F();
    private final MatrixStack matrix = new MatrixStack(1, "RotaingGroundQuad matrix");
    private float x, y, scale, angle;
    /**
     * Terrain height at (x, y), refreshed by each update that changes an input.
     */
    public float z;

    public GroundQuad(float[] topLeftOffset, float[] topRightOffset, float[] bottomLeftOffset,
            float[] bottomRightOffset)
    {
        this.topLeftOffset = topLeftOffset;
        this.topRightOffset = topRightOffset;
        this.bottomLeftOffset = bottomLeftOffset;
        this.bottomRightOffset = bottomRightOffset;
    }

    public void apply(final MatrixStack matrixStack) {
        matrixStack.mult(matrix.getArray());
    }

    public void transform(final float[] vertexCoord) {
        matrix.transform(vertexCoord);
    }

    public void update(float x, float y, float scale, float angle) {
        // Fields start at 0, so update(0, 0, 0, 0) on a new quad returns here and leaves the
        // matrix and z untouched.
        if (x == this.x && y == this.y && scale == this.scale && angle == this.angle)
            return;

        this.x = x;
        this.y = y;
        this.z = TrackDisplacementCalculator.getZ(x, y);
        this.scale = scale;
        this.angle = angle;

        matrix.identity();
        translate(matrix);
        rotateForward(matrix);
        scale(matrix);

        // Each corner goes through the plain matrix and then takes the terrain height, so the
        // normal follows the slope under all four corners.
        transformAndDisplace(matrix, topLeftPos.set(topLeftOffset));
        transformAndDisplace(matrix, topRightPos.set(topRightOffset));
        transformAndDisplace(matrix, bottomLeftPos.set(bottomLeftOffset));
        transformAndDisplace(matrix, bottomRightPos.set(bottomRightOffset));

        groundNormal.set(ApproximateQuadNormalCalculator.approximateNormal(
                this.topLeftPos, this.topRightPos, this.bottomRightPos, this.bottomLeftPos));
        // The heading in the plane is (cos angle, -sin angle), tilted by makeForwardVector so it
        // lies along the surface.
        forwardNormal.set(makeForwardVector(groundNormal, Calc.fastCos(angle), -Calc.fastSin(angle)));
        sideNormal.setCross(groundNormal, forwardNormal);

        // The second matrix replaces the plain rotation with the surface basis, so the quad sits
        // tilted on the ground.
        matrix.identity();
        translate(matrix);
        rotateForwardAndGround(matrix);
        scale(matrix);
    }

    private void transformAndDisplace(MatrixStack matrix, V3F vector) {
        matrix.transform(vector.p);
        // Only z changes; the transformed x and y are kept.
        vector.z(TrackDisplacementCalculator.getZ(vector.x(), vector.y()));
    }

    private void translate(MatrixStack matrix) {
        matrix.translatef(x, y, z);
    }

    private void rotateForward(MatrixStack mx) {
        // Turns by pi plus angle about the negative z axis.
        mx.rotatef(3.1415927f + angle, 0, 0, -1);
    }

    private void rotateForwardAndGround(MatrixStack matrix) {
        // Elements 0, 4 and 8 take the negated forward vector, 1, 5 and 9 the negated side vector,
        // and 2, 6 and 10 the ground normal. Element 15 is 1 and the translation slots stay 0.
        float[] m = new float[16];
        m[15] = 1;

        m[0] = -forwardNormal.x();
        m[4] = -forwardNormal.y();
        m[8] = -forwardNormal.z();

        m[1] = -sideNormal.x();
        m[5] = -sideNormal.y();
        m[9] = -sideNormal.z();

        m[2] = groundNormal.x();
        m[6] = groundNormal.y();
        m[10] = groundNormal.z();

        matrix.mult(m);
    }

    private void scale(MatrixStack matrix) {
        matrix.scalef(scale, scale, scale);
    }

    private static V3F makeForwardVector(V3F g, float xx, float yy) {
        // With d = xx*gx + yy*gy, v is -d/sqrt(gz² + d²) and h is sqrt(1 - v²). When gz is
        // positive the result is perpendicular to g and has unit length for a unit (xx, yy). On
        // flat ground g = (0,0,1), so d = 0, v = 0, h = 1 and the result is (xx, yy, 0).
        float v = (float) -((xx * g.x() + yy * g.y()) /
                Math.sqrt(Math.pow(g.z(), 2) + Math.pow(xx * g.x() + yy * g.y(), 2)));
        final float h = (float) Math.sqrt(1 - Math.pow(v, 2));

        return new V3F(xx * h, yy * h, v);
    }
}
