package world.thumbs;

/**
 * Holds the like and dislike counts of one thumbs record together with the index that identifies
 * the record on the server.
 */
public class ThumbsResponse
{
   
   public final int up;
   public final int down;
   
   /**
    * Package-private; Select and ApplyDiff read it to address the record and pass it on to the
    * next model.
    */
   final StringFieldIndex stringFieldIndex;
   
   ThumbsResponse(int up, int down, StringFieldIndex stringFieldIndex)
   {
      this.up = up;
      this.down = down;
      this.stringFieldIndex = stringFieldIndex;
   }
   
   public static class StringFieldIndex
   {
      
      public final int value;
      
      public StringFieldIndex(int value)
      {
         this.value = value;
      }
      
   }
   
   @Override
   public String toString()
   {
      // For example, up 12, down 3 and index 5 give "12, 3; 5".
      return up + ", " + down + "; " + stringFieldIndex.value;
   }
   
}
