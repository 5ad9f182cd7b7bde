/*
 * Each look pairs a text colour with a dialog sprite taken from Drum.me. updateSprites assigns
 * every sprite and clearSprites sets them all to null, so updateSprites must run after Drum.me's
 * dialog sprites exist and before any message renders its look.
 */
package mini.drum;

import fenlanix.deprecated.Sprite;

import owg.util.opengl.ColorF;

public enum MessageLook
{
  BLUE(ColorF.WHITE) { @Override protected void update() { sprite = Drum.me.dialogBlue; }},
  YELLOW(Drum.BLUE) { @Override protected void update() { sprite = Drum.me.dialogYellow; }},
  BOGUS(new ColorF("#1E1E1E")) { @Override protected void update() { sprite = Drum.me.dialogBogus; }},
  BOBUCK(new ColorF("#CE2934")) { @Override protected void update() { sprite = Drum.me.dialogBobuck; }},
  ;
  
  public final ColorF textColor;
  public Sprite sprite;
  private MessageLook(ColorF textColor)
  {
    this.textColor = textColor;
  }
  
  protected void update() { }
  
  public static void updateSprites()
  {
    for(MessageLook m: values())
      m.update();
  }
  public static void clearSprites()
  {
    for(MessageLook m: values())
      m.sprite = null;
  }
}
