/*
 * A talker that fires happen once each time the player starts touching it, which plays one of its
 * linked conversations chosen at random.
 */
package mini.dummy;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Mask;
import fenlanix.deprecated.Sprite;

import owg.util.editor2d.linking.LinkSet;
import owg.util.editor2d.linking.Output;
import owg.util.euclidian.V2D;

public class NPC extends Entity implements Convo {
  
  /**
   * Whether the player touched it on the last step; the contact has to end before it can fire
   * again.
   */
  private boolean previous = false;
  
  @Output
  public final LinkSet<NPC, Convo> children = new LinkSet<>(this, Convo.class);
  
  public NPC(V2D p) {
    super(p.x(), p.y());
    
    sprite = new Sprite("good");
    mask = new Mask(sprite);
    setTag(Dummy.NPC);
    setDepth(-1);
  }
  
  @Override
  public void step() {
    boolean collides = Dummy.me.collidesWithTag(this, x, y, Dummy.BOGUS);
    if(!previous && collides) {
      happen();
      previous = true;
    } else if(!collides)
      previous = false;
  }
  
  @Override
  public void happen() {
    // Picks one child at random. With no children nothing happens.
    if(children.size() == 0)
      return;
    // The index is the size times a value below 1, truncated: with 3 children and 0.7 it picks
    // index 2.
    children.get((int)(children.size()*Math.random())).getOwner().happen();
  }
  
}
