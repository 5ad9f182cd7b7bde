/*
 * Builds a triangle-strip mesh of unit quads with 2D positions and 0..1 UVs, placed along a
 * spiral. Each quad advances the angle by dirStep and the radius by distStep until distGoal is
 * reached. After that it keeps circling at distGoal for one more turn's worth of steps.
 */
package mini.gallery;

import com.jogamp.opengl.GL;

import owg.util.Calc;
import owg.util.opengl.EGL;
import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.VertexF;

public class GlowFactory {

  public static <GLT extends GL> HPRF genGlow(EGL<GLT> egl, float dirStep, float distStep, float distGoal) {
    HPRF o = egl.genModel("Glow mesh", false, false, GL.GL_TRIANGLE_STRIP, 2, false, 0, 2, 0);

    float x = 0f;
    float y = 0f;
    float dir = 0;
    float dist = distStep;

    // Steps in one full turn. For example, dirStep 0.1 gives (int)(6.283 / 0.1) = 62 extra quads
    // at the final radius.
    int circum = (int) ((float) (2 * Math.PI) / dirStep);
    while(dist < distGoal || circum > 0) {
      x = Calc.fastDirX(dist, dir);
      y = Calc.fastDirY(dist, dir);
      o.addVertex(new VertexF(new float[] {x, y + 1}, null, null, new float[] {0, 1}, null));
      o.addVertex(new VertexF(new float[] {x, y}, null, null, new float[] {0, 0}, null));
      o.addVertex(new VertexF(new float[] {x + 1, y + 1}, null, null, new float[] {1, 1}, null));
      o.addVertex(new VertexF(new float[] {x + 1, y}, null, null, new float[] {1, 0}, null));
      o.quad(false);

      dir += dirStep;
      if(dist < distGoal)
        dist = Math.min(dist += distStep, distGoal);
      else
        circum--;
    }

    o.end(egl);

    return o;
  }

}
