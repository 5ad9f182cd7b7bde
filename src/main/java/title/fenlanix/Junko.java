/*
 * A junk sprite entity placed at a random spot in an 864x486 area and driven by one to four
 * randomly picked Animators. Each step adds the animators' results to position, scale and angle
 * using the owning Fenlanix's animation clock, then wraps the position back inside the area.
 * render draws five copies shifted by the area size, so a sprite crossing an edge also shows on
 * the opposite side.
 */
package title.fenlanix;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sprite;

import java.util.LinkedList;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.data.Pair;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;

public class Junko extends MinEntity
  {

  public Junko(Fenlanix h, InstanceList list, Pair<Sprite, Float> sprite, float scale)
    {
    super(list, new V2D(Calc.random(864), Calc.random(486)));
    this.h = h;
    this.scale = scale;
    this.sprite = sprite;
    
    // The same Animator may be picked more than once, and its deltas then apply that many times.
    final int animators = 1 + (int)Calc.random(4);
    while (animator.size() < animators)
      animator.add(Animator.values[(int)Calc.random(Animator.values.length)]);
    }

  private final LinkedList<Animator> animator = new LinkedList<>();
  private Fenlanix h;
  private Pair<Sprite, Float> sprite;
  private final float scale;
  private float xscale = 1.0f, yscale = 1.0f, angle = 0f;
  
  @Override
  public void step()
    {
    for (Animator a : animator)
      {
      // Slot results are added to the current values rather than replacing them, and a null slot
      // contributes 0.
      pos.add(a.x != null ? a.x.animate(this, h.animation) : 0, a.y != null ? a.y.animate(this, h.animation) : 0);
      xscale += a.xscale != null ? a.xscale.animate(this, h.animation) : 0;
      yscale += a.yscale != null ? a.yscale.animate(this, h.animation) : 0;
      angle  += a.angle  != null ?  a.angle.animate(this, h.animation) : 0;
      }
    
    while (pos.x() < 0) pos.add(864, 0);
    while (pos.x() > 864) pos.add(-864, 0);
    while (pos.y() < 0) pos.add(0, 486);
    while (pos.y() > 486) pos.add(0, -486);
    }
  
  @Override
  public void render()
    {
    MatrixStack mv = BogusCore.egl.modelviewMatrix();
    mv.push();
    // Translations add up: the copies land at offsets (0,0), (-864,0), (0,486), (864,0) and
    // (0,-486).
    for (int i = 0; i < 5; i++)
      {
      // Final scale is class scale times the fit factor times the animated scale; for example,
      // MEDIUM 0.5 with a 512-wide texture (0.5) and xscale 1 gives 0.25.
      sprite.a.render(0, pos.x(), pos.y(), scale * sprite.b * xscale, 
          scale * sprite.b * yscale, angle);
      if (i == 0) mv.translated(-864, 0, 0);
      else if (i == 1) mv.translated(864, 486, 0);
      else if (i == 2) mv.translated(864, -486, 0);
      else if (i == 3) mv.translated(-864, -486, 0);
      }
    mv.pop();
    }
  
  public void junkulate()
    {
    // Picks a sprite from any class but keeps this Junko's own scale and depth.
    Fenlanix.Junk j = Fenlanix.Junk.values[(int)Calc.random(Fenlanix.Junk.values.length)];
    sprite = j.getSprite((int)Calc.random(j.distribution));
    }
  
  }
