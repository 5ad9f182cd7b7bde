/*
 * Draws and sequences the Fenlanix logo: a diagonal grid that builds up, five letters that drop
 * into place, and a website sprite, with the Junkos of its own subList showing only through the
 * letter shapes. Alarms drive the timeline: a grid piece every 6 steps up to 16, a ding at 210
 * steps that swaps the junk for a yellow fill, and at 300 steps the advance to the next
 * concatenated stage.
 */
package title.fenlanix;

import bogus.core.BogusCore;
import bogus.core.flow.ReturnToMapException;
import bogus.minigame.ConcatenatedMinigame;

import graphics.Shape;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.TreeInstanceList;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class FenlanixText extends MinEntity
  {
  
  public FenlanixText(InstanceList list)
    {
    super(list, new V2D(0, 0));
    setDepth(-100);
    
    // Fires every 6 steps, so the 16 grid pieces take 96 steps; after that the alarm destroys
    // itself.
    alarm = repeatAlarm(() -> 6, () ->
      {
      if (gridProgress < 16) { gridProgress++; Sound.playPitched("grid", 0.2); }
      else alarm.destroy();
      });
    
    alarm(210, () ->
      {
      Sound.playPitched("ding");
      dung = true;
      });
    
    alarm(300, () ->
      {
      ConcatenatedMinigame c = ConcatenatedMinigame.instance();
      // Outside a concatenated run there is no next stage, so it returns to the map instead.
      if (c == null) throw new ReturnToMapException();
      c.advance();
      });
    }
  
  /**
   * Holds Junkos that this entity steps and draws itself, apart from the main list.
   */
  public InstanceList subList = new TreeInstanceList();
  
  private boolean dung = false;
  
  private Alarm alarm;
  
  /**
   * Starting heights of the five letters, each 100 higher than the last, so the letters arrive in
   * order.
   */
  private double[] y = {-100, -200, -300, -400, -500};
  
  private static final int GOAL_Y = 220;
  
  private boolean webVisible = false;
  
  @Override
  public void step()
    {
    // Steps the sub-list on about half the frames, so the masked Junkos move at roughly half
    // speed.
    if (Math.random() > 0.5) subList.step();
    
    // Letters start falling once the 11th grid piece is placed, moving toward GOAL_Y with a
    // divisor that rises from 8 to 20.8 across the five letters.
    if (gridProgress > 10) for (int i = 0; i < 5; i++)
      y[i] = Calc.approachDiv(y[i], GOAL_Y, 8 + (i*3.2));
    
    // Runs once, when the last letter passes 210, playing one of 8 fenlanix sounds.
    if (!webVisible && y[4] > 210)
      {
      webVisible = true;
      Sound.play("fenlanix"+((int)Calc.random(8)));
      }
    
    super.step();
    }
  
  private void renderFenlanix(Sprite fenlanix)
    {
    // Letters are frames 0 to 4 of the sprite, spaced 128 apart starting at x 176.
    for (int i = 0; i < 5; i++)
      fenlanix.render(i, 176+(i*128), y[i]);
    }
  
  private void renderWeb(int white)
    {
    if (webVisible)
      web.render(white, 432, 316);
    }
  
  private int gridProgress = 0;
  
  private final ColorF yellow = new ColorF("#F3FF0F");
  private final ColorF blue   = new ColorF("#7CC4FF");
  
  @Override
  public void render()
    {
    MatrixStack mv = BogusCore.egl.modelviewMatrix();
    mv.push();
    mv.translated(-20, 248, 0);
    mv.scalef(4, 4, 1);
    mv.rotatef(0.785f, 0, 0, 1);
    // Each group of three pieces draws blue, then yellow offset in y, then yellow offset in z, and
    // then shifts the matrix 32 right and 32 up, so the strip grows diagonally.
    for (int i = 0; i < gridProgress; i++)
      {
      final int r = i%3;
      if (r == 0) grid.render(0, 0, 0, 1, 1, 0, blue);
      else if (r == 1) grid.render(0, 32, 0, 1, 1, 0, yellow);
      else { grid.render(0, 0, -32, 1, 1, 0, yellow); mv.translated(32, -32, 0); }
      }
    mv.pop();

    BogusCore.egl.setColor(ColorF.WHITE);
    
    // The letter backings and web frame 0 draw in plain white before the stencil is set up.
    renderFenlanix(back);
    renderWeb(0);
    
    // The color alpha of 0.01 sits just above the 0.009 threshold, so only opaque sprite pixels
    // pass and write the stencil while adding almost nothing visible.
    BogusCore.egl.setColor(new ColorF(ColorF.WHITE, 0.01f));
    BogusCore.egl.setAlphaTestEnabled(true);
    BogusCore.egl.setAlphaTestThreshold(0.009f);
    BogusCore.egl.clearStencil(0);
    BogusCore.egl.setStencilTestEnabled(true);
    // always pass; write 1 into the stencil where the sprites are drawn
    BogusCore.egl.setStencilFunc(519, 1, 255);
    BogusCore.egl.setStencilOp(7680, 7680, 7681);    
    
    renderFenlanix(fenlanix);
    
    renderWeb(1);
    
    // only draw where the stencil holds 1, leaving it unchanged
    BogusCore.egl.setStencilFunc(514, 1, 255);
    BogusCore.egl.setStencilOp(7680, 7680, 7680);
    
    BogusCore.egl.setAlphaTestEnabled(false);
    
    // Before the ding the Junkos show through the letters; after it, the same mask is filled
    // yellow over the whole screen area.
    if (!dung)
      {
      BogusCore.egl.setColor(ColorF.WHITE);
      subList.render();
      }
    else
      {
      BogusCore.egl.setColor(ColorF.YELLOW);
      Shape.drawRectangle(0, 0, 864, 486);
      BogusCore.egl.setColor(ColorF.WHITE);
      }
    
    BogusCore.egl.setStencilTestEnabled(false);
    }
  
  private final Sprite fenlanix = new Sprite("fenlanix"),
  back = new Sprite("hubolback"),
  web  = new Sprite("website"),
  grid = new Sprite("grid");
  
  }
