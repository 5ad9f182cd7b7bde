/*
 * A short-lived splash effect. On creation it plays a sound with a random pitch between 0.9 and
 * 1.1, registers with the Bridge and takes a private copy of the water colour. Each step lowers
 * that copy's alpha by 1/180 and mirrors the sprite, and the splash destroys itself once alpha
 * reaches zero.
 */
package mini.bridge;

import audio.Audio;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class Splash extends OwgEntity2D implements Ephemeral {

  public Splash(InstanceList list, V2D pos) {
    super(list, pos, -5, 0);
    imageSpeed = 0.5f;
    texture = TextureLib.tex("splash");
    xScale = 0.5f;
    yScale = 0.5f;
    bm = BlendMode.ADD;
    Audio.play("splash", null, 0.75, null, 0.9 + Math.random() * 0.2);
    Bridge.instance().registerIndividual(this);
    // The colour is a mutable copy, so fading it leaves Water.C unchanged. Because color refers to
    // the same object, the fade shows when the splash is drawn.
    col = Water.C.getMutableCopy();
    color = col;
    orientation = Compass.SOUTH;
  }
  @Override
  public void step() {
    super.step();
    // Starting from alpha 1, the splash lasts 180 steps.
    col.c[3] -= 1f / 180f;
    // Negating xScale every step flips the sprite horizontally each frame.
    xScale = -xScale;
    if (col.c[3] <= 0) {
      destroy();
    }
  }
  private ColorF.ColorFMutable col;

  @Override
  public void destroy() {
    super.destroy();
    Bridge.instance().unregisterIndividual(this);
  }
}
