package world.thumbs;

/**
 * Tracks one world's thumbs state for readers on other threads. download() marks it in progress.
 * success() replaces the model, and error() records the exception; both clear the in-progress
 * flag. success() leaves any earlier error in place, and error() keeps the last model.
 */
public class ThumbsStatus
{
   
   private boolean inProgress;
   private ThumbsResponse model;
   private Exception error;
   
   /**
    * A private lock makes every getter see the fields that one update call wrote together.
    */
   private final Object lock = new Object();
   
   public boolean isInProgress()
   {
      synchronized (lock)
      {
         return inProgress;
      }
   }
   
   public ThumbsResponse getModel()
   {
      synchronized (lock)
      {
         return model;
      }
   }
   
   public Exception getError()
   {
      synchronized (lock)
      {
         return error;
      }
   }
   
   void download()
   {
      synchronized (lock)
      {
         inProgress = true;
      }
   }
   
   void success(ThumbsResponse model)
   {
      synchronized (lock)
      {
         this.model = model;
         inProgress = false;
      }
   }
   
   void error(Exception error)
   {
      synchronized (lock)
      {
         this.error = error;
         inProgress = false;
      }
   }
   
}
