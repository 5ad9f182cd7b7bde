/*
 * Serves as the entry point for thumbs requests, and a single static lock keeps them running one
 * at a time. Before any Select or ApplyDiff request, a SelectAll must have succeeded once; this
 * fills every world's ThumbsStatus, and the flag caches that success. Each request calls
 * download() on the status before the network call and success() or error() after it.
 */
package world.thumbs;

import java.io.IOException;
import java.util.Map;

import world.World;

public class ThumbsClient
{
   
   private static final Select SELECT = new Select();
   public static void select(World world)
   {
      synchronized (lock)
      {
         // If SelectAll fails, the statuses already hold its error, so the single request is
         // skipped.
         if (!selectAll()) return;
         Select.Request request = new Select.Request();
         ThumbsStatus status = world.thumbs;
         request.model = status.getModel();
         status.download();
         try
         {
            Select.Response response = SELECT.apply(request);
            status.success(response.model);
         }
         catch (IOException | Client.InvalidRequestException | Client.MalformedResponseException e)
         {
            status.error(e);
            System.err.println("Unexpected error in Select: "+e.getMessage());
            e.printStackTrace();
         }
      }
   }
   
   public static void react(World world, Thumb reaction)
   {
      synchronized (lock)
      {
         // The previous vote comes from the world's stored thumb, and the diff is taken against
         // it.
         applyDiff(world, world.store().thumb, reaction);
      }
   }
   
   private static final ApplyDiff APPLY_DIFF = new ApplyDiff();
   private static void applyDiff(World world, Thumb previous, Thumb current)
   {
      Thumb.Diff diff = current.sub(previous);
      // A vote equal to the stored one, e.g. UP then UP, returns before any network traffic.
      if (diff.isZero()) return;
      if (!selectAll()) return;
      ApplyDiff.Request request = new ApplyDiff.Request();
      ThumbsStatus status = world.thumbs;
      request.world = world;
      request.model = world.thumbs.getModel();
      request.diff = diff;
      status.download();
      try
      {
         ApplyDiff.Response response = APPLY_DIFF.apply(request);
         // The stored vote changes only after the server accepts the diff, so after a failure a
         // retry computes the same diff.
         world.store().thumb = current;
         status.success(response.model);
      }
      catch (IOException | Client.MalformedResponseException | Client.InvalidRequestException e)
      {
         status.error(e);
         System.err.println("Unexpected error in ApplyDiff: "+e.getMessage());
         e.printStackTrace();
      }
   }
   
   private static final Object lock = new Object();
   
   /**
    * Read and written only inside the lock, since select and react are the only callers of
    * selectAll.
    */
   private static boolean selectAllSuccessOccurred = false;
   private static final SelectAll SELECT_ALL = new SelectAll();
   private static boolean selectAll()
   {
      if (selectAllSuccessOccurred) return true;
      SelectAll.Request request = new SelectAll.Request();
      SelectAll.Response response;
      try
      {
         for (World w : World.values)
         {
            w.thumbs.download();
         }
         response = SELECT_ALL.apply(request);
      }
      catch (IOException | Client.InvalidRequestException | Client.MalformedResponseException e)
      {
         for (World w : World.values)
         {
            w.thumbs.error(e);
         }
         System.err.println("Unexpected error in SelectAll: "+e.getMessage());
         e.printStackTrace();
         return false;
      }
      {
         StringBuilder sb = new StringBuilder();
         for (World world : World.values)
         {
            if (!response.models.containsKey(world))
            {
               // Worlds absent from the reply get an error status, but the success flag is still
               // set below, so they are not fetched again.
               world.thumbs.error(new WorldAbsentFromSelectAllResultException());
               if (sb.length() > 0) sb.append(", ");
               sb.append(world);
            }
         }
         String missing = sb.toString();
         if (!missing.isEmpty())
         {
            System.err.println("Warning: The following Worlds were absent from the Thumbs SelectAll result: " + missing);
         }
      }
      for (Map.Entry<World, ThumbsResponse> e : response.models.entrySet())
      {
         e.getKey().thumbs.success(e.getValue());
      }
      selectAllSuccessOccurred = true;
      return true;
   }
   
   private static class WorldAbsentFromSelectAllResultException extends Exception
   {
      
      private static final long serialVersionUID = -9130204322376033507L;
      
   }
   
}
