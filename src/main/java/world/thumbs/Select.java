/*
 * Fetches the current like and dislike counts for one thumbs record, identified by the index in
 * the request's model. The reply becomes a new ThumbsResponse with the same index.
 */
package world.thumbs;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;

public class Select extends Client<Select.Request, Select.Response>
{
   
   Select()
   {
      
   }
   
   public static class Request
   {
      
      public ThumbsResponse model;
      
   }
   
   public static class Response
   {
      
      public final ThumbsResponse model;
      
      private Response(ThumbsResponse model)
      {
         this.model = model;
      }
      
   }
   
   private static final URL url = urlFromString("http://www.thumbs-server.example/Thumbs/selectFeedback.php");
   
   @Override
   Response apply(Request r) throws IOException, UnsupportedEncodingException, InvalidRequestException, MalformedResponseException
   {
      // Without a model there is no index to query, so the request is rejected before any
      // connection is made.
      if (r.model == null
            || r.model.stringFieldIndex == null)
      {
         throw new InvalidRequestException();
      }
      
      String data = encode("thumbsIndex", r.model.stringFieldIndex.value);
      
      String response = connectAndGetResponse(url, data);
      
      return parseResponse(response, r.model.stringFieldIndex);
   }
   
   private static Response parseResponse(String response, ThumbsResponse.StringFieldIndex index) throws MalformedResponseException
   {
      // The reply is just "likes,dislikes" with no status prefix: "7,2" gives up 7, down 2. Any
      // other field count, or a non-integer field, is a MalformedResponseException.
      String[] split = response.split(",");
      if (split.length != 2) throw new MalformedResponseException();
      try
      {
         int up = Integer.parseInt(split[0]);
         int down = Integer.parseInt(split[1]);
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
