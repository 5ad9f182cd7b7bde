/*
 * Draws animated rain as 64 textured sheets. Each sheet steps its own frame through a 7-frame
 * texture, while the outer entity's shared timer scrolls the texture matrix. step advances every
 * sheet and then the timer. render switches to additive, alpha-tested drawing with culling off,
 * lays the sheets out in two rotated groups, and restores the state afterwards.
 */
package title.mainmenu;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Rain extends MinEntity {

  private final Tex texture = TextureLib.tex("rain");
  private final Rainfall[] rain = new Rainfall[64];
  private long timer = 0;

  public Rain() {
    super(HMinigame.me.list, new V2D(0, 0));
    setDepth(-1);
    for (int i = 0; i < rain.length; i++)
      rain[i] = new Rainfall();
  }

  private class Rainfall {
    /**
     * Each sheet gets a random start frame, so the sheets do not animate in lockstep.
     */
    private float image = (float) Calc.random(7);

    public Rainfall() {}

    public void step() {
      // Advances about 0.2 frames per step with a small random jitter and wraps at 7, so the int
      // cast in render picks frames 0 to 6.
      image = (image + 0.2f + (float) Calc.rangedRandom(0.01)) % 7;
    }

    public void render() {
      BogusCore.egl.enableTexture2D(texture, (int) image);
      BogusCore.egl.modelviewMatrix().push();
      BogusCore.egl.modelviewMatrix().rotatef(-1.518f, 1, 0, 0);
      BogusCore.egl.modelviewMatrix().scalef(50, 20, 1);
      BogusCore.egl.textureMatrix().push();
      BogusCore.egl.textureMatrix()
          .translated(timer % 10000 / 10000.0, -(timer % 50) / 50.0, 0);
      BogusCore.egl.textureMatrix().scalef(2.5f * 7.44f, 3.3f, 1);
      BogusCore.egl.nwSquare.render();
      BogusCore.egl.textureMatrix().pop();
      BogusCore.egl.modelviewMatrix().pop();
    }
  }

  @Override
  public void step() {
    for (Rainfall r : rain)
      r.step();
    timer++;
  }

  @Override
  public void render() {

    MatrixStack mv = BogusCore.egl.modelviewMatrix();

    BogusCore.egl.setCullFaceEnabled(false);
    BogusCore.egl.setAlphaTestEnabled(true);
    BogusCore.egl.setAlphaTestThreshold(0.01f);

    BogusCore.egl.setBlendMode(BlendMode.ADD);

    BogusCore.egl.setColor(1, 1, 1, 0.2f);

    // Sheets 0–31 form the first group and sheets 32–63 the second, which is rotated about z.
    // Within a group, each sheet is drawn 5 units further along y than the one before.
    int half = rain.length / 2;
    for (int h = 0; h < 2; h++) {
      mv.push();
      if (h == 1)
        mv.rotatef(1.514f, 0, 0, 1);
      mv.translated(-20, -20, 16);
      for (int i = 0; i < half; i++) {
        rain[h * half + i].render();
        mv.translated(0, 5, 0);
      }
      mv.pop();
    }

    BogusCore.egl.setBlendMode(BlendMode.REPLACE);
    BogusCore.egl.setCullFaceEnabled(true);
    BogusCore.egl.setAlphaTestEnabled(false);
  }
}
