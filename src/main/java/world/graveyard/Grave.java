/*
 * Holds one named grave: its Killable type, an optional epitaph, a flowers flag, and a message
 * built from the name and the type's display name.
 */
package world.graveyard;

public class Grave
{
   
   public final Killable type;
   public boolean placedFlowers = false;
   
   private final String name;
   private String epitaph;
   
   public Grave(String name, Killable type, String epitaph)
   {
      this.name = name;
      this.type = type;
      this.setEpitaph(epitaph);
   }
   
   public String getMessage()
   {
      // For example, name "Rex" with type BOGUS gives "Here lies Rex the Bogus.".
      return "Here lies " + name + " the " + type.name + ".";
   }
   
   public final void setEpitaph(String epitaph)
   {
      this.epitaph = epitaph;
   }
   
   public final String getEpitaph()
   {
      return epitaph;
   }
   
}
