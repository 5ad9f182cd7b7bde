/*
 * Master is a clickable character that offers to teach the player how to place paintings. A click
 * makes it speak and spawns two floating Response choices beside it. Choosing yes stores
 * Master.class as a key in the gallery state and hands the HUD two animated table notifications
 * built by makeNotification. Choosing no only speaks a reply. The stored key switches later clicks
 * to the "refresher" wording. The live responses are kept in the list returned by
 * getResponseCollection.
 */
package mini.gallery;

import audio.Audio;

import bogus.core.BogusCore;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import owg.util.editor2d.InstanceList;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V3F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.ObjModel;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Master
extends InteractiveEntity
implements Respondable {
  
  private final ObjModel model;
  
  public Master(InstanceList list, ObjModel model) {
    // The entity is placed at the model's TV.medianPoint, with z fixed at 0.
    super(list, new V3F(TV.medianPoint(model), 0));
    this.model = model;
  }
  
  @Override public void mouseOver() { }
  @Override public void mouseLeave() { }
  
  @Override
  public void speak(String text, int timer) {
    Gallery.instance(Gallery.class).hud.speak(this,text,timer);
    Audio.play("evillaugh",pos.toDouble(),1.0,null,1.0);
  }
  @Override public void mouseClicked() {
    Gallery g = Gallery.instance(Gallery.class);
    // Once the key is stored, every later click and both button labels use the refresher text
    // instead of the first-time text.
    boolean studied = g.state.hasKey(Master.class);
    speak(studied
      ? "Would you like a refresher on my\nsecret painting placement techniques?"
      : "I have studied many secret\ntechniques in the painting placement arts.\n"
      + "Would you like to hear some?"
      , 180);
    // The direction to the camera has z zeroed before normalizing, so it is a level unit vector.
    // Both responses get a drift of 0.01 along it plus a random jitter of up to 0.004.
    V3F to = g.camera.pos.asV3F().sub(pos).z(0).normalize();
    // The triangle index found through face material index 1 is multiplied by 3 to give a float
    // offset into the flat normals array, which holds three floats per normal.
    V3F norm = new V3F(model.getNormals(),model.getTriangleIndices()[
      model.getFaceMaterialIndex(1)]*3);
    // Crossing the normal with Z gives a horizontal vector beside it, scaled to radius()*1.2 =
    // 2.4. Yes is pushed 2.4 one way and no 2.4 the other, both 4 below the model origin and one
    // normal-length out from it.
    V3F off = norm.clone().createCross(V3F.Z).multiply(radius()*1.2f);
    addResponses(
      new Response(list,pos.clone().add(V3F.Z,-4).add(off,-1).add(norm),
        pos.z(),V3F.unitRandom().multiply(0.004f).add(to,0.01f),g.yes,
        studied ? "Remind me!" : "Teach me!",()->{
          g.state.put(Master.class);
          killResponses();
          clear();
          // The scaling notification is passed first and the rotating one second.
          g.hud.setNotification(makeNotification(g,false),makeNotification(g,true));
      }),
      new Response(list,pos.clone().add(V3F.Z,-4).add(off).add(norm),
        pos.z(),V3F.unitRandom().multiply(0.004f).add(to,0.01f),g.no,
        studied ? "Maybe later!" : "Let me be ignorant!",()->{
          killResponses();
          clear();
          speak(studied
            ? "Come back any time\nyou need to \"brush\" up!"
            : "Too good for higher learning, huh?\nI see how it is!",120);
      })
    );
  }
  /**
   * The rotate flag picks the title, the help text, and which animation the cells draw. The
   * returned notification reads and changes its own amount field as it animates.
   */
  private HUD.TableNotification makeNotification(Gallery g, boolean rotate) {
    String title = rotate
      ? "Place Mode: Rotating paintings"
      : "Place Mode: Scaling paintings";
    String how = rotate
      ? "While holding control,\nuse the scroll wheel or the Q and E keys\n"
        +"to rotate before placing a painting."
      : "Use the scroll wheel or the Q and E keys\nto scale before placing a painting.";
    return g.hud.new TableNotification((byte)2,30,60) {
      @Override
      protected void backdrop(byte time120) {
        super.backdrop(time120);
        ttf().setColor(ColorF.WHITE);
        ttf().render(BogusCore.egl,title,432,32.6f,Compass.NORTH);
        // This guard changes amount at most once per new time120 value, even if backdrop runs
        // again within the same tick. In steps of 0.025, amount needs 40 ticks to go from 0 to 1.
        // It rises while time120 is 16..59 and falls once time120 is above 75.
        if(time120Prev != time120) {
          time120Prev = time120;
          if(time120 > 75 && amount > 0)
            amount -= 0.025f;
          else if(time120 > 15 && time120 < 60 && amount < 1)
            amount += 0.025f;
        }
      }
      float amount = 0;
      byte time120Prev = -1;
      @Override
      protected void cell(byte index, byte time120) {
        // Cell 0 draws the controls: a mouse icon, two key icons and an "or" label. In rotate mode
        // it also draws key 4 with an "and" label, shrunk by 0.7 and shifted left. The key
        // highlights follow the same time windows as amount: key 6 while it grows, key 5 while it
        // shrinks.
        if(index == 0) {
          BogusCore.egl.modelviewMatrix().push();
          BogusCore.egl.modelviewMatrix().translatef(0f,179.3f,0f);
          float w = cellWidth;
          if(rotate) {
            BogusCore.egl.modelviewMatrix().scalef(0.7f,0.7f,1f);
            BogusCore.egl.modelviewMatrix().translatef(-72f,10f,0f);
            w *= 0.67f;
            BogusCore.egl.modelviewMatrix().push();
            BogusCore.egl.modelviewMatrix().scalef(w,w/2,1f);
            BogusCore.egl.modelviewMatrix().translatef(0f,-0.5f,0f);
            HUD.key((byte)4,time120 > 15);
            BogusCore.egl.modelviewMatrix().pop();
            BogusCore.egl.setBlendMode(BlendMode.NORMAL);
            BogusCore.egl.modelviewMatrix().translatef(w*0.6f,0f,0f);
            BogusCore.egl.modelviewMatrix().push();
            BogusCore.egl.modelviewMatrix().scalef(24,12,1);
            BogusCore.egl.modelviewMatrix().translatef(4,-0.5f,0);
            BogusCore.egl.enableTexture2D(TextureLib.tex("and"), 0);
            BogusCore.egl.unitSquare.render();
            BogusCore.egl.modelviewMatrix().pop();
            BogusCore.egl.modelviewMatrix().translatef(w*0.6f,0f,0f);
          } else {
            BogusCore.egl.modelviewMatrix().scalef(0.6f,0.6f,1f);
            BogusCore.egl.modelviewMatrix().translatef(w/4,0f,0f);
          }
          BogusCore.egl.modelviewMatrix().push();
          BogusCore.egl.modelviewMatrix().translatef(0f,-17.6f,0f);
          BogusCore.egl.modelviewMatrix().scalef(w,w/2,1f);
          BogusCore.egl.modelviewMatrix().translatef(0f,-1f,0f);
          // The mouse icon blinks on a 60-tick cycle and is lit when time120%60 is above 15.
          HUD.mouse((byte)2,time120%60 > 15);
          BogusCore.egl.modelviewMatrix().pop();
          BogusCore.egl.modelviewMatrix().push();
          BogusCore.egl.modelviewMatrix().translatef(0f,17.6f,0f);
          BogusCore.egl.modelviewMatrix().scalef(w,w/2,1f);
          BogusCore.egl.modelviewMatrix().push();
          BogusCore.egl.modelviewMatrix().translatef(-0.25f,0f,0f);
          HUD.key((byte)5,time120 > 75);
          BogusCore.egl.modelviewMatrix().pop();
          BogusCore.egl.modelviewMatrix().push();
          BogusCore.egl.modelviewMatrix().translatef(0.25f,0f,0f);
          HUD.key((byte)6,time120 > 15 && time120 < 60);
          BogusCore.egl.modelviewMatrix().pop();
          BogusCore.egl.modelviewMatrix().pop();
          BogusCore.egl.setBlendMode(BlendMode.NORMAL);
          BogusCore.egl.modelviewMatrix().translatef(w/2f,0f,0f);
          BogusCore.egl.modelviewMatrix().scalef(16,8,1);
          BogusCore.egl.modelviewMatrix().translatef(0f,0.6f,0f);
          BogusCore.egl.enableTexture2D(TextureLib.tex("or"), 0);
          BogusCore.egl.unitSquare.render();
          BogusCore.egl.modelviewMatrix().pop();
        } else {
          // Every other cell shows a sample painting that is spun or resized by amount. It is
          // drawn with the painting texture array, offset by the "drummmmy background" entry of
          // textureNameIndices, and the help text is placed below it.
          BogusCore.egl.pushAttribs(8L);
          BogusCore.egl.useProgram(g.array);
          BogusCore.egl.textureMatrix().push();
          BogusCore.egl.textureMatrix().translatef(0,0,g.textureNameIndices.get(
            "drummmmy background").intValue());
          BogusCore.egl.modelviewMatrix().push();
          BogusCore.egl.modelviewMatrix().translatef(cellWidth*0.4f,0f,0f);
          BogusCore.egl.modelviewMatrix().push();
          BogusCore.egl.modelviewMatrix().translatef(0,146.7f,0);
          BogusCore.egl.modelviewMatrix().scalef(36f,36f,1f);
          if(rotate) {
            BogusCore.egl.modelviewMatrix().rotatef((float)(Math.PI*2)*amount,0,0,1);
          } else {
            // For scaling the size runs from 0.75 at amount 0 to 2.0 at amount 1.
            float s = 0.75f+amount*1.25f;
            BogusCore.egl.modelviewMatrix().scalef(s,s,1);
          }
          // An untextured black square offset by 0.1 is drawn first as a drop shadow. The color is
          // reset to white before the textured square so the painting is not tinted.
          BogusCore.egl.modelviewMatrix().push();
          BogusCore.egl.disableTexture();
          BogusCore.egl.setColor(ColorF.BLACK);
          BogusCore.egl.modelviewMatrix().translatef(0.1f,0.1f,0f);
          BogusCore.egl.unitSquare.render();
          BogusCore.egl.setColor(ColorF.WHITE);
          BogusCore.egl.modelviewMatrix().pop();
          // 35866 = GL_TEXTURE_2D_ARRAY
          BogusCore.egl.enableTexture(35866, 0,
            g.paintingTexArray, 256, 256, g.paintings);
          BogusCore.egl.unitSquare.render();
          BogusCore.egl.modelviewMatrix().pop();
          BogusCore.egl.textureMatrix().pop();
          // This pairs with pushAttribs(8L) above. The text is rendered afterwards, still inside
          // the matrix pushed before the cellWidth*0.4 shift.
          BogusCore.egl.popAttribs();
          ttf().render(BogusCore.egl,how,0,293.4f,Compass.SOUTH);
          BogusCore.egl.modelviewMatrix().pop();
        }
      }
    };
  }
  
  @Override
  public void landedOn(Cylinder cylinder) {
  }
  @Override
  public float radius() {
    // Response placement in mouseClicked also scales this value, to 2.4.
    return 2;
  }
  @Override
  public void step() {
  }
  @Override
  public void render() {
    model.render();
  }
  @Override
  public String description() {
    return "Talk to the Master";
  }
  @Override
  public Tex portrait() {
    return TextureLib.tex("master");
  }
  /**
   * Response objects added by addResponses are kept here until killResponses removes them.
   */
  private List<Response> responses = new LinkedList<>();
  @Override
  public Collection<Response> getResponseCollection() {
    return responses;
  }

  
}
