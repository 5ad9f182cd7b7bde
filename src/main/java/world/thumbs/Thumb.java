package world.thumbs;

/**
 * Holds a player's vote as unit like and dislike counts, so the change between two votes is a
 * subtraction.
 */
public enum Thumb
{
   
   NONE(0, 0),
   UP(1, 0),
   DOWN(0, 1),
   
   ;
   
   private final int up, down;
   
   Thumb(int up, int down)
   {
      this.up = up;
      this.down = down;
   }
   
   /**
    * For example, UP.sub(DOWN) gives up +1, down -1, and UP.sub(UP) gives a zero diff.
    */
   Diff sub(Thumb previous)
   {
      return new Diff(up - previous.up, down - previous.down);
   }
   
   static class Diff
   {
      
      final int up, down;
      private Diff(int up, int down)
      {
         this.up = up;
         this.down = down;
      }
      
      boolean isZero()
      {
         if (up == 0 && down == 0) return true;
         return false;
      }
      
   }
   
}
