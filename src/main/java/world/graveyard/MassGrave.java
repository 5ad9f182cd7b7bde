/*
 * A grave that counts how many of one Killable type died, and words its message by that count.
 */
package world.graveyard;

public class MassGrave extends Grave
{
   
   private int amount = 0;
   
   public MassGrave(Killable type, String epitaph)
   {
      super("", type, epitaph);
   }
   
   public void increment()
   {
      ++amount;
      placedFlowers = false;
   }
   
   public int getAmount()
   {
      return amount;
   }
   
   @Override
   public String getMessage()
   {
      // amount 1 gives "Here lies Bogus."; 3 gives "Here lie 3 Boguses."; 0 gives "Here lie 0
      // Boguses.".
      return "Here lie" + (amount == 1 ? "s " + type.name : " " + amount + " " + type.pluralName) + ".";
   }
   
}
