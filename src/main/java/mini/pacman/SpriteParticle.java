/*
 * One-shot animated effect: plays its texture's frames at one per step and destroys itself when
 * the animation wraps.
 */
package mini.pacman;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class SpriteParticle extends OwgEntity2D implements Ephemeral {
  public SpriteParticle(V2D pos, int depth, String textureName) {
    super(pos, depth, 0);
    this.texture = TextureLib.tex(textureName);
    this.imageSpeed = 1;
  }

  @Override
  protected void animationWrap() {
    this.destroy();
  }
}
