/*
 * Holds shared black TrueType renderers: bold Courier New for the pause menu's details panel, and
 * bold and plain Roboto Medium for notification headings and bodies.
 */
package bogus.minigame;

import java.awt.Font;

import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;

public class SharedResources {
  /**
   * Bold 15 point; getDetails scales it to 0.75 and 0.625 for body text and headings.
   */
  public static final TTFFontRenderer PAUSE_MENU_FONT_RENDERER = new TTFFontRenderer(
      TTFFontRenderer.getFont("courier new").deriveFont(Font.BOLD, 15.0f), ColorF.BLACK, true);
  
  public static final TTFFontRenderer NOTIFICATION_HEADING_FONT_RENDERER = new TTFFontRenderer(
      TTFFontRenderer.getFont("Roboto-Medium").deriveFont(Font.BOLD, 24.0f), ColorF.BLACK, true);
  
  public static final TTFFontRenderer NOTIFICATION_BODY_FONT_RENDERER = new TTFFontRenderer(
      TTFFontRenderer.getFont("Roboto-Medium").deriveFont(Font.PLAIN, 20.0f), ColorF.BLACK, true);
}
