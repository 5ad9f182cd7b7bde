/*
 * Sends one change in like and dislike counts for a world's thumbs record and returns the updated
 * counts from the server. The request's model supplies the record index, and the diff supplies the
 * deltas. The reply's counts are wrapped in a new ThumbsResponse that reuses the request's index.
 */
package world.thumbs;

import java.io.IOException;
import java.net.URL;

import world.World;

public class ApplyDiff extends Client<ApplyDiff.Request, ApplyDiff.Response>
{
   
   ApplyDiff()
   {
      
   }
   
   public static class Request
   {
      
      public World world;
      public ThumbsResponse model;
      public Thumb.Diff diff;
      
   }
   
   public static class Response
   {
      
      public final ThumbsResponse model;
      
      private Response(ThumbsResponse model)
      {
         this.model = model;
      }
      
   }
   
   private static final URL url = urlFromString("http://www.thumbs-server.example/Thumbs/insertThumb.php");
   
   @Override
   Response apply(Request r) throws IOException, Client.MalformedResponseException, Client.InvalidRequestException
   {
      // The world is checked here even though only the model and diff go into the request data.
      if (r.world == null
            || r.model == null
            || r.diff == null)
      {
         throw new InvalidRequestException();
      }
      
      // The deltas can be negative, e.g. switching from DOWN to UP sends adjustLikes 1 and
      // adjustDislikes -1.
      String data = encode("thumbsIndex", r.model.stringFieldIndex.value, "adjustLikes", r.diff.up, "adjustDislikes", r.diff.down);
      String response = connectAndGetResponse(url, data);
      
      return parseResponse(response, r.model.stringFieldIndex);
   }
   
   private static Response parseResponse(String response, ThumbsResponse.StringFieldIndex index) throws MalformedResponseException
   {
      // A reply must begin with the status "0;". The text up to the next ';' must then be
      // "likes,dislikes": "0;12,3" gives up 12, down 3.
      if (!response.startsWith("0;")) throw new MalformedResponseException();
      String likesDislikes = response.split(";")[1];
      String[] split = likesDislikes.split(",");
      if (split.length != 2) throw new MalformedResponseException();
      try
      {
         int up = Integer.parseInt(split[0]);
         int down = Integer.parseInt(split[1]);
         // The reply carries no index, so the one from the request is attached to keep the model
         // usable for later requests.
         ThumbsResponse model = new ThumbsResponse(up, down, index);
         return new Response(model);
      }
      catch (NumberFormatException e)
      {
         System.err.println("Unexpected error while parsing response: "+e);
         throw new MalformedResponseException();
      }
   }
   
}
