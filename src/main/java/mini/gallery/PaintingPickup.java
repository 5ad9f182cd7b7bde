/*
 * A spinning painting at a fixed position that the player collects by coming within 2.5 units of
 * it. On collection, step shows a tutorial notification when this is the first or second painting
 * collected, records the texture name and position in the gallery state, plays a sound, and sets
 * scale to 0.95. Any scale other than 1 switches step to a shrinking animation that destroys the
 * entity once scale reaches zero. render draws a multiplied shadow quad and then the painting,
 * scaled by the value interpolated between steps.
 */
package mini.gallery;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import mini.collage.ScaledTex;
import mini.sleuth.game.entities.CellEntity;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V3F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class PaintingPickup extends EntityBase {
  private final V3F pos;
  private final ScaledTex tex;
  
  public PaintingPickup(InstanceList list, ScaledTex tex, V3F pos) {
    super(list);
    this.tex = tex;
    this.pos = pos;
  }
  
  @Override
  public void beginStep() { }
  
  /**
   * A scale of exactly 1 means the pickup has not been collected. prevScale keeps the previous
   * step's value so render can interpolate.
   */
  private float scale = 1, prevScale = scale;
  
  @Override
  public void step() {
    if(scale == 1) {
      Gallery g = Gallery.instance(Gallery.class);
      
      // This 3D distance test runs every step until the painting is collected.
      if(g.player.pos.asV3F().sub(pos).len() < 2.5f) {
        // The list is checked before this pickup's name is added at the end of the branch, so
        // empty means this is the first painting and the notification explains Place Mode.
        if(g.state.availableTexNames.isEmpty()) {
          g.hud.setNotification(
              g.hud.new TableNotification((byte) 2, 50, 80) {
                @Override
                protected void cell(byte index, byte time120) {
                  ttf().setColor(ColorF.WHITE);
                  if(index == 0) {
                    BogusCore.egl.modelviewMatrix().push();
                    BogusCore.egl.modelviewMatrix().translatef(0, 1.0f / 2 * cellWidthHalf, 0);
                    BogusCore.egl.modelviewMatrix().scalef(cellWidth, cellWidthHalf, 0);
                    // The second argument is true for 15 ticks of every 30, so the icon blinks.
                    HUD.mouse((byte) 3, time120 % 30 < 15);
                    BogusCore.egl.modelviewMatrix().pop();
                    
                    BogusCore.egl.setBlendMode(BlendMode.NORMAL);
                    ttf().render(BogusCore.egl, "Right-click to toggle Place Mode.", cellWidthHalf, 32.600002f,
                        Compass.NORTH);
                  } else {
                    BogusCore.egl.setBlendMode(BlendMode.NORMAL);
                    boolean place = time120 % 60 >= 30;
                    BogusCore.egl.modelviewMatrix().push();
                    BogusCore.egl.modelviewMatrix().translatef(0, 1.0f / 2 * cellWidthHalf, 0);
                    BogusCore.egl.modelviewMatrix().scalef(cellWidth, cellWidthHalf, 0);
                    
                    BogusCore.egl.enableTexture2D(TextureLib.tex("toggle"), place ? 1 : 0);
                    BogusCore.egl.nwSquare.render();
                    
                    BogusCore.egl.modelviewMatrix().pop();
                    
                    if(place) ttf().render(BogusCore.egl, "Place Mode", cellWidthHalf, 293.4f, Compass.SOUTH);
                  }
                }
              },
              g.hud.new TableNotification((byte) 2, 50, 80) {
                // Remembers the tick of the last draw, so repeated cell calls within one tick
                // advance the frame only once.
                byte lastTime120 = -1;
                byte placed = 0;
                
                @Override
                protected void cell(byte index, byte time120) {
                  if(index == 0) {
                    BogusCore.egl.modelviewMatrix().push();
                    BogusCore.egl.modelviewMatrix().translatef(0, cellWidthHalf * 0.2f, 0);
                    BogusCore.egl.modelviewMatrix().scalef(cellWidth, cellWidthHalf, 0);
                    HUD.mouse((byte) 1, time120 % 30 < 15);
                    BogusCore.egl.modelviewMatrix().pop();
                    
                    BogusCore.egl.setBlendMode(BlendMode.NORMAL);
                    ttf().render(BogusCore.egl, "While in Place Mode,\nleft-click to place paintings on surfaces.",
                        cellWidthHalf, 293.4f, Compass.SOUTH);
                  } else {
                    // Advance to the next of the four placement frames every 30 ticks
                    if(lastTime120 != time120 && time120 % 30 == 0) {
                      placed++;
                      // Wraps the frame back to 0, so the frames cycle 0, 1, 2, 3, 0.
                      if(placed > 3) placed = 0;
                    }
                    lastTime120 = time120;
                    BogusCore.egl.modelviewMatrix().push();
                    BogusCore.egl.modelviewMatrix().translatef(0, cellWidth * 0.13f, 0);
                    BogusCore.egl.modelviewMatrix().scalef(cellWidth, cellWidth * 0.74f, 1);
                    
                    BogusCore.egl.enableTexture2D(TextureLib.tex("placement"), placed);
                    BogusCore.egl.nwSquare.render();
                    
                    BogusCore.egl.modelviewMatrix().pop();
                  }
                }
              });
        } else if(g.state.availableTexNames.size() == 1)
          g.hud.setNotification(
              g.hud.new TableNotification((byte) 2, 120, 80) {
                @Override
                protected void backdrop(byte time120) {
                  // Draws the hint text across the top, over the default backdrop.
                  super.backdrop(time120);
                  ttf().setColor(ColorF.WHITE);
                  ttf().render(BogusCore.egl, "Hold the tab key and floop the mouse to select a different painting!",
                      432, 32.600002f, Compass.NORTH);
                }
                
                @Override
                public boolean canOrContinue() {
                  // 9 is the tab key
                  return Input.checkFrameKey(9);
                }
                
                int painting = 0;
                byte time120Prev = -1;
                // Amplitude of the mouse-icon wiggle. It eases toward 1 once time120 passes 20 and
                // toward 0 before that.
                float m = 1;
                
                @Override
                protected void cell(byte index, byte time120) {
                  // Updates m once per distinct tick, so repeated cell calls within a tick don't
                  // speed up the easing.
                  if(time120 != time120Prev) {
                    m = Calc.approachDiv(m, time120 > 20 ? 1 : 0, 4);
                    time120Prev = time120;
                  }
                  if(index == 0) {
                    BogusCore.egl.modelviewMatrix().push();
                    BogusCore.egl.modelviewMatrix().translatef(0, (326 - cellWidthHalf) * 0.6f, 0);
                    BogusCore.egl.modelviewMatrix().scalef(cellWidth, cellWidthHalf, 1);
                    HUD.tab(time120 > 20);
                    BogusCore.egl.modelviewMatrix().pop();
                  } else {
                    // Spacing between the ten thumbnails: nine gaps across the cell width.
                    final float x = (cellWidth / 9);
                    // After tick 20 the highlight sweeps with a 40-step period: 5 + sin*6 spans
                    // about -1 to 11 and is capped at 9. For example, sin = 0.5 gives 8, and
                    // negative values highlight no thumbnail.
                    if(time120 > 20)
                      painting =
                          Math.min(9, (int) (5 + Calc.fastSin((g.currentStep % 40 + BogusCore.getInterp()) / 20
                              * (float) Math.PI) * 6));
                    BogusCore.egl.pushAttribs(8L);
                    BogusCore.egl.useProgram(g.array);
                    // Binds the painting texture array. The texture-matrix translation of 1 in the
                    // third coordinate on each iteration makes thumbnail i sample layer i.
                    BogusCore.egl.enableTexture(35866, 0, g.paintingTexArray, 256, 256, g.paintings);
                    BogusCore.egl.textureMatrix().push();
                    BogusCore.egl.modelviewMatrix().push();
                    BogusCore.egl.modelviewMatrix().translatef(0, 97.8f, 0);
                    for(int i = 0; i < 10; i++) {
                      BogusCore.egl.modelviewMatrix().push();
                      BogusCore.egl.modelviewMatrix().scalef(8, 13, 1);
                      // The highlighted thumbnail is drawn 1.5 times larger.
                      if(i == painting) BogusCore.egl.modelviewMatrix().scalef(1.5f, 1.5f, 1);
                      BogusCore.egl.modelviewMatrix().push();
                      // A black copy offset by 0.33 is drawn first as a drop shadow, then the
                      // white-tinted thumbnail is drawn on top.
                      BogusCore.egl.modelviewMatrix().translatef(0.33f, 0.33f, 0);
                      BogusCore.egl.setColor(ColorF.BLACK);
                      BogusCore.egl.unitSquare.render();
                      BogusCore.egl.setColor(ColorF.WHITE);
                      BogusCore.egl.modelviewMatrix().pop();
                      BogusCore.egl.unitSquare.render();
                      BogusCore.egl.modelviewMatrix().pop();
                      
                      BogusCore.egl.modelviewMatrix().translatef(x, 0, 0);
                      BogusCore.egl.textureMatrix().translatef(0, 0, 1);
                    }
                    BogusCore.egl.modelviewMatrix().pop();
                    BogusCore.egl.textureMatrix().pop();
                    BogusCore.egl.popAttribs();
                    
                    BogusCore.egl.modelviewMatrix().push();
                    BogusCore.egl.modelviewMatrix().translatef(0, 160, 0);
                    // The mouse icon traces a looping path: x has a 40-step period and amplitude
                    // 20, y has a 30-step period and amplitude 22, and both are scaled by m.
                    BogusCore.egl.modelviewMatrix().translatef(
                        Calc.fastSin((g.currentStep % 40 + BogusCore.getInterp()) / 20 * (float) Math.PI) * 20 * m,
                        Calc.fastCos((g.currentStep % 30 + BogusCore.getInterp()) / 15 * (float) Math.PI) * 22 * m, 0);
                    BogusCore.egl.modelviewMatrix().scalef(cellWidth, cellWidthHalf, 1);
                    HUD.mouse((byte) 1, false);
                    BogusCore.egl.modelviewMatrix().pop();
                  }
                }
              });
          
        // The state is updated after the notification is chosen, so the size checks above see the
        // count from before this pickup.
        g.hud.newTex(tex);
        g.state.retrievedPickupLocations.add(pos);
        g.state.availableTexNames.add(tex.tex.name);
        g.state.newAvailableTexNames.add(tex.tex.name);
        Audio.play("monny", null, 0.7, null, 1);
        // Any value below 1 leaves the collect branch, so from here on step only shrinks the
        // pickup.
        scale = 0.95f;
      }
    } else {
      prevScale = scale;
      // Since s + 1 shrinks by 0.95 each step, starting at 0.95 the scale runs 0.8525, 0.7599, and
      // so on, and reaches zero or below after about 14 steps.
      scale = scale * 0.95f - 0.05f;
      if(scale <= 0) destroy();
    }
  }
  
  @Override
  public void render() {
    Gallery g = Gallery.instance(Gallery.class);
    
    BogusCore.egl.modelviewMatrix().push();
    // The shadow sits 0.1 above pos along z.
    BogusCore.egl.modelviewMatrix().translatef(pos.x(), pos.y(), pos.z() + 0.1f);
    final byte s = g.sixtystage;
    // The angle grows by π for every 30 steps of sixtystage plus interpolation. Adding the
    // position components gives each pickup its own phase.
    BogusCore.egl.modelviewMatrix()
        .rotatef((s + BogusCore.getInterp() + pos.x() + pos.y() + pos.z()) / 30 * (float) Math.PI, 0, 0, 1);
    
    BogusCore.egl.modelviewMatrix().push();
    // Depth writes stay off only while the shadow is drawn and are restored below.
    BogusCore.egl.setDepthMask(false);
    BogusCore.egl.useDefaultProgram();
    BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
    // The shadow's width follows the painting's x scale and the current, uninterpolated scale.
    BogusCore.egl.modelviewMatrix().scalef(tex.xscale * this.scale * 1.2f, 0.5f, 1);
    BogusCore.egl.enableTexture2D(TextureLib.tex("shadow"), 0);
    BogusCore.egl.unitSquare.render();
    BogusCore.egl.setBlendMode(BlendMode.NORMAL);
    BogusCore.egl.setDepthMask(true);
    BogusCore.egl.modelviewMatrix().pop();
    
    // The painting is raised 1.9 above the shadow and turned a quarter turn about x.
    BogusCore.egl.modelviewMatrix().translatef(0, 0, +1.9f);
    BogusCore.egl.modelviewMatrix().rotatef(-(float) Math.PI / 2, 1, 0, 0);
    final float scale = CellEntity.lerp(prevScale, this.scale, BogusCore.getInterp());
    BogusCore.egl.modelviewMatrix().scalef(tex.xscale * scale, tex.yscale * scale, scale);
    // Looks up the painting's layer index by texture name.
    Painting.render(g, g.textureNameIndices.get(tex.tex.name), ColorF.WHITE);
    BogusCore.egl.modelviewMatrix().pop();
  }
  
  @Override
  public void endStep() { }
}
