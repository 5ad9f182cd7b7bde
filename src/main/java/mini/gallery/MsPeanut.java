/*
 * MsPeanut is a character that flies to placed paintings and blows them up, then returns home.
 * Clicking her at home offers yes/no responses. Yes calls beginDestroying, which orders the
 * paintings that have no parent by a greedy nearest-neighbour walk. step consumes that order one
 * target at a time, moving pos toward goal and exploding each painting on arrival. beginStep2
 * snapshots pos, offset and angle so render can interpolate between steps. She also reacts when
 * paintings are placed too close to her.
 */
package mini.gallery;

import audio.Audio;

import bogus.core.BogusCore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import mini.sleuth.game.entities.CellEntity;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.ObjModel;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class MsPeanut
extends TooCloseExploder
implements Respondable {
  
  private final Gallery gallery;
  private final ObjModel nut;
  private final V3F home;
  private final V3F from, goal;
  private final V3F prevPos, offset, prevOffset;
  
  public MsPeanut(InstanceList list, Gallery gallery,
    ObjModel nut, List<PaintingListener> paintingListeners) {
    // Every instance starts at the same fixed point. home, from, goal and prevPos are separate
    // copies of it, so moving pos does not move them.
    super(list,new V3F(-59.79924f,0,1),paintingListeners);
    this.gallery = gallery;
    this.nut = nut;
    home = pos.clone();
    from = pos.clone();
    goal = pos.clone();
    prevPos = pos.clone();
    // At construction goal equals from, so offset starts as (0,0,1).
    offset = getFromGoalOffset();
    prevOffset = offset.clone();
  }

  @Override public void mouseOver() { }
  @Override public void mouseLeave() { }

  /**
   * count is reset here because it raises the flight speed after each arrival. Only placed
   * paintings whose parent entry is null are targeted.
   */
  private void beginDestroying() {
    count = 0;
    destroyTooClose();
    List<Painting> unplaced = new ArrayList<>();
    for(Painting p: gallery.state.placedPaintings) {
      if(gallery.state.placedPaintingParents.get(p) == null)
        unplaced.add(p);
    }
    Painting[] working;
    unplaced.toArray(working = new Painting[unplaced.size()]);
    V3F prev = pos.clone();
    // This relies on destroyOrder being empty on entry, which the mouseClicked guard ensures. Each
    // pass adds exactly one painting, so the loop ends. Example: from x=0, with paintings at x=10,
    // 3 and 12, the order is 3 (1), then 10 (2), then 12 (3).
    while(destroyOrder.size() < working.length) {
      float minDist = Float.MAX_VALUE;
      V3F next = new V3F();
      int nextIndex = -1;
      for(int i = 0; i < working.length; ++i) {
        Painting p = working[i];
        if(p == null)
          continue;
        float sqDist = p.getOriginVector().sqDistance(prev);
        // The nextIndex<0 test takes the first non-null painting whatever its distance. A painting
        // less than 1 squared unit away is taken at once without checking the rest.
        if(nextIndex < 0 || sqDist < minDist) {
          nextIndex = i;
          next.set(p.x(),p.y(),p.z());
          minDist = sqDist;
          if(sqDist < 1)
            break;
        }
      }
      prev.set(next);
      destroyOrder.put(working[nextIndex], destroyOrder.size()+1);
      working[nextIndex] = null;
    }
    if(!destroyOrder.isEmpty()) {
      // Lifting the goal 5 units above pos makes step move her. Her first arrival there then
      // selects the first painting.
      goal.set(pos).add(V3F.Z,5);
      destroyed = 0;
      List<Painting> rev = new ArrayList<>(destroyOrder.keySet());
      // The tracker gets the visit order reversed, along with the total count.
      Collections.reverse(rev);
      gallery.hud.setTracker(
        new PeanutTracker(new V3D(125,-125,70),rev,destroyOrder.size()));
    }
  }
  
  @Override
  public void mouseClicked() {
    // Clicks are ignored while a destruction run is queued or while she is away from home.
    if(!destroyOrder.isEmpty() || !pos.equals(home))
      return;
    wiggle += 0.75f;
    Audio.play("peanut talk",pos.toDouble(),0.9,null,1+Calc.random(0.1));
    killResponses();
    if(gallery.state.placedPaintings.isEmpty()) {
      speak("Please... Please put art on the walls...",120);
    } else {
      speak("Do you want me to take the art down?",180);
      V3F to = gallery.camera.pos.asV3F().sub(pos).z(0).normalize();
      V3F off = to.clone().createCross(V3F.Z).multiply(radius()*1.2f);
      addResponses(
        new Response(list,pos.clone().add(V3F.Z,2).add(off,-1),pos.z(),
          V3F.unitRandom().multiply(0.004f).add(to,0.01f),gallery.yes,
          "Explode it!",()->{
            beginDestroying();
            killResponses();
            clear();}),
        new Response(list,pos.clone().add(V3F.Z,2).add(off),pos.z(),
          V3F.unitRandom().multiply(0.004f).add(to,0.01f),gallery.no,
          "Don't explode it!",()->{
            killResponses();
            clear();})
      );
    }
  }
  @Override
  public float radius() {
    return 1.5f;
  }
  
  /**
   * Insertion order is the visit order, which step relies on when it takes the first key. The
   * values are 1-based sequence numbers.
   */
  private HashMap<Painting, Integer> destroyOrder = new LinkedHashMap<>();
  /**
   * destroyed holds the sequence number of the last painting exploded. nextDestroyed holds the
   * number of the painting now being targeted.
   */
  int destroyed = 0,nextDestroyed;
  private Painting destroyOnArrival = null;
  
  @Override
  public void beginStep2() {
    prevOffset.set(offset);
    prevPos.set(pos);
    prevAngle = angle;
  }
  
  int bobTimer = 0;
  int count = 0;
  @Override
  public void step() {
    V3F prev = pos.clone();
    // The speed grows by 0.02 per arrival: 0.5, 0.52, 0.54… Arrival is detected when the moved pos
    // equals goal exactly.
    if(!pos.equals(goal)
      && pos.accelerateTowards(goal,0.5f+count*0.02f).equals(goal)) {
      if(goal.equals(home))
        gallery.hud.setTracker(null);
      count += 1;
      from.set(pos);
      boolean hadOne = destroyOnArrival != null;
      if(hadOne) {
        // The painting is pushed along the direction of the last step's movement.
        destroyOnArrival.die(gallery,prev.sub(pos).toDouble(),this);
        destroyed = nextDestroyed;
      }
      // After an explosion she heads for 5 above home; otherwise she goes straight home. This goal
      // is replaced if another painting remains.
      goal.set(hadOne ? home.clone().add(V3F.Z,5) : home);
      destroyOnArrival = null;
      if(!destroyOrder.isEmpty()) {
        Iterator<Painting> iterator = destroyOrder.keySet().iterator();
        if(iterator.hasNext()) {
          Painting p = iterator.next();
          destroyOnArrival = p;
          goal.set(p.getOriginVector());
        }
        // Removing the target means the next arrival takes the following painting. When the map
        // empties, the next arrival sends her home.
        nextDestroyed = destroyOrder.remove(destroyOnArrival);
      }
    } // we have arrived
    boolean isHome = pos.equals(home);
    if(isHome) {
      angle = (float)Calc.dir(pos.x(),pos.y(),gallery.camera.pos.x(),
            gallery.camera.pos.y())+1.5707964f ;
      // At home bobTimer cycles through 0..59. Away it is held at 0 while she spins and leaves an
      // explosion each step.
      bobTimer = ++bobTimer%60;
    } else {
      new Explosion(Gallery.instance(Gallery.class).particleList,
        pos.clone(),0.6f);
      angle += 0.2f;
      bobTimer = 0;
    }
    // The facing offset eases toward the from-to-goal direction: quickly at home (rate 3) and
    // slowly in flight (0.5).
    offset.accelerateTowards(getFromGoalOffset(),
      isHome ? 3 : 0.5f);
    super.step();
  }
  private V3F getFromGoalOffset() {
    // The +1 in z keeps the vector non-zero when goal and from coincide, which render normalizes.
    return goal.clone().add(0,0,1).sub(from);
  }
  
  float angle = 0f,prevAngle = angle;
  @Override
  public void render() {
    BogusCore.egl.modelviewMatrix().push();
    // The vertical stretch of ±3.5% uses (bobTimer+interp)/30*π, which gives one cycle per 60
    // steps, matching the bobTimer period.
    BogusCore.egl.modelviewMatrix().scalef(1.0f,1.0f,1.0f
      +Calc.fastSin((bobTimer+BogusCore.getInterp())/30f*3.1415927f)*0.035f);
    // The negative scale flips all three basis vectors of the model matrix.
    render2(-0.75f);
    BogusCore.egl.modelviewMatrix().pop();
  }
  private void render2(float scale) {
    BogusCore.egl.modelviewMatrix().push();
    V3F lerpedPos = CellEntity.lerp(prevPos,pos,BogusCore.getInterp());
    V3F forward = CellEntity.lerp(prevOffset,offset,BogusCore.getInterp()).normalize();
    // side is a horizontal vector perpendicular to forward, and up is their cross product.
    // Together with the interpolated position they form the model matrix.
    V3F side = new V3F(-forward.y(),forward.x(),0).normalize();
    V3F up = side.createCross(forward);
    forward.multiply(scale);
    side.multiply(scale);
    up.multiply(scale);
    // forwards, sideways, up
    float[] matrix = new float[] {
      forward.x(),forward.y(),forward.z(),0,
      side.x(), side.y(), side.z(),       0,
      up.x(),   up.y(),   up.z(),         0,
      lerpedPos.x(), lerpedPos.y(),   lerpedPos.z(), 1};
    MatrixStack.transpose4x4f(matrix);
    BogusCore.egl.modelviewMatrix().mult(matrix);
    float wiggleAmount = lerpWiggle();
    float xy = 1+sinWiggle(wiggleAmount,0.1f);
    BogusCore.egl.modelviewMatrix().scalef(xy,xy,1+cosWiggle(wiggleAmount,0.1f));
    // At home the angle is recomputed from the camera every step, so it is used as is. In flight
    // it is interpolated.
    BogusCore.egl.modelviewMatrix().rotatef(
      pos.equals(home) ? angle : CellEntity.lerp(prevAngle,angle,BogusCore.getInterp()),
      1f,0f,0f);
    nut.render();
    BogusCore.egl.modelviewMatrix().pop();
  }
  
  @Override
  public String description() {
    return "Talk to Ms. Peanut";
  }
  
  @Override
  protected float minPaintingSqDist() {
    // A painting within 4 units (16 squared) counts as too close.
    return 16;
  }
  @Override
  protected int tooCloseTimerMax() {
    return 60;
  }
  @Override
  public float ground() {
    // Away from home the ground is reported far below, at -300.
    return pos.equals(home) ? home.z() : -300;
  }
  @Override
  public Tex portrait() {
    return TextureLib.tex("peanut portrait");
  }
  private boolean warned = false;
  @Override
  protected void paintingAddedAt2(V3F pos, float dist, boolean tooClose,
    Painting painting) {
    if(tooClose) {
      wiggle += 1f;
      // The first too-close warning is always the fixed line. Later ones pick one of two lines at
      // random.
      speak(warned
        ? Calc.choose (new String[] {
          "Hey, you're gonna get paint on my shell!",
          "Cut it out! You're fucking up my shell!"
        }) : "Hey! I'm already a work of art.", 90);
      warned = true;
    }
  }
  @Override
  protected void paintingRemoved2(Painting painting, Object source) {
    // A painting removed elsewhere leaves the queue, so she does not fly to it.
    destroyOrder.remove(painting);
  }
  @Override
  public void landedOn(Cylinder cylinder) {
    wiggle += 0.5f;
  }
  private List<Response> responses = new LinkedList<>();
  @Override
  public Collection<Response> getResponseCollection() {
    return responses;
  }
  
}
