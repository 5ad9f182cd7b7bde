/*
 * Sets up the minigame. initImpl builds a camera over an 864 by 486 view and a level editor that
 * shares the game's instance list and reads levels from the content folder. The frame rate and the
 * step rate are both 60 per second.
 */
package mini.dummy;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;

import java.awt.Font;

import owg.util.editor2d.BackgroundColorSetting;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.Editor2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;

import world.Global;

public class Dummy extends HMinigame {
  
  /**
   * Collision tags: blocks use SOLID, the player uses BOGUS, and talkers use NPC; entities look
   * them up through collidesWithTag.
   */
  public static final int SOLID = 1, BOGUS = 2, NPC = 3;
  
  static final boolean PRODUCTION_BUILD = false;
  
  public Camera2D camera;
  public Editor2D editor;
  
  @Override
  public void initImpl() {
    
    camera =
        new Camera2D(list, V2D.ZERO.clone(), new V2D(864, 486), BogusCore.panel, true);
    
    editor =
        new Editor2D(
            list,
            BogusCore.getCanvas(),
            Global.contentRelative("levels"),
            null,
            false,
            null,
            Editor2D.STEP_NOT_PLACEABLE2D,
            BackgroundColorSetting.class,
            null,
            camera,
            true,
            "mini.dummy"
            );
    
  }
  
  @Override
  public void completed() {}
  
  @Override
  public int getFps() {
    return 60;
  }
  
  @Override
  public int getSps() {
    return 60;
  }
  
  /**
   * The font shared by every ConvoString, drawn at 24 points in white with 0.78 alpha.
   */
  public static final Font myFont = TTFFontRenderer.getFont("georgiai").deriveFont(Font.PLAIN, 24f);
  public static final TTFFontRenderer font = new TTFFontRenderer(myFont, new ColorF(1.0F, 1.0F,
      1.0F, .78F), false);
  
}
