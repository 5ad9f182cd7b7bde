/*
 * Lists the kinds of character that can die and be buried, each with a display name, a derived
 * plural, a colour and a sprite. The sprite is the only mutable field, and updateSprites replaces
 * it on every constant together.
 */
package world.graveyard;

import fenlanix.deprecated.Sprite;

import owg.util.opengl.ColorF;

public enum Killable
{
   
   BOGUS("Bogus", "#C0C0C0"),
   BORGUS("Borgus", "#27AD68"),
   DRUMMER("Drummer", "#F7FF11"),
   DASSDOGG("Dassdogg", "#00B28F"),
   PEDESTRIAN("Pedestrian", "#B97CFF"),
   COIN("Coin Person", "#EDDE19"),
   GHOST("Coin Ghost", "#18A4ED"),
   VIRTUAL_BORGUS("Virtual Borgus", "#3CB769"),
   UBERWORM("Überworm", "#dec7ff"),
   GAMBLER("Gambler", "#FF0000"),
   DEBITOR("Ice Cream Debitor", "#8CC5FF"),
   UBERWORM_RIDER("Überworm Rider", "#dec7ff"),
   VIRTUAL_PET("Virtual Pet", "#FC6DA9"),
   AUTOMOBILIST("Automobilist", "#c7bb5a"),
   HEMMASON("Hemmason", "#0000ff"),
   
   ;
   
   public final String name;
   public final String pluralName;
   public final ColorF color;
   public Sprite sprite;
   
   Killable(String name, String color)
   {
      this.name = name;
      // Adds "es" after a trailing s, else "s": "Bogus" gives "Boguses", "Drummer" gives
      // "Drummers".
      this.pluralName = name + (name.endsWith("s") ? "es" : "s");
      this.color = new ColorF(color);
   }
   
   public static void updateSprites(boolean clear)
   {
      for (Killable k : values())
      {
         // Sprites are keyed by the constant name such as "BOGUS", not the display name;
         // clear=true drops every sprite.
         k.sprite = clear ? null : new Sprite(k.name());
      }
   }
   
}
