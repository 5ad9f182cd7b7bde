/*
 * Fetches the counts for every thumbs record in one request and maps each one to its World
 * constant by name. The Request carries no data.
 */
package world.thumbs;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import world.World;

public class SelectAll extends Client<SelectAll.Request, SelectAll.Response>
{
   
   SelectAll()
   {
      
   }
   
   public static class Request
   {
      
      
      
   }
   
   public static class Response
   {
      
      public final Map<World, ThumbsResponse> models;
      
      private Response(Map<World, ThumbsResponse> models)
      {
         this.models = models;
      }
      
   }
   
   private static final URL url = urlFromString("http://www.thumbs-server.example/Thumbs/selectAllFeedback.php");
   
   @Override
   Response apply(Request request) throws IOException, UnsupportedEncodingException, InvalidRequestException, MalformedResponseException
   {
      // No parameters are sent, because this query is not tied to one record.
      String response = connectAndGetResponse(url, null);
      
      Map<World, ThumbsResponse> models = new HashMap<World, ThumbsResponse>();
      
      // Records are separated by ';' and have the form "NAME,up,down,index". Empty pieces, such as
      // the one after a trailing ';', are skipped.
      String[] split = response.split(";");
      for (int i = 0; i < split.length; ++i)
      {
         String s = split[i];
         if (s.length() > 0)
         {
            String[] unit = s.split(",");
            String worldName = unit[0];
            // NumberFormatException extends IllegalArgumentException, so its handler must come
            // first. A bad number fails the whole reply, while an unknown world name only skips
            // that record with a warning.
            try
            {
               World world = Enum.valueOf(World.class, worldName);
               int up = Integer.parseInt(unit[1]);
               int down = Integer.parseInt(unit[2]);
               ThumbsResponse.StringFieldIndex index = new ThumbsResponse.StringFieldIndex(Integer.parseInt(unit[3]));
               models.put(world, new ThumbsResponse(up, down, index));
            }
            catch (NumberFormatException e)
            {
               System.err.println("Unexpected error while parsing response: "+e);
               throw new MalformedResponseException();
            }
            catch (IllegalArgumentException e)
            {
               System.err.println("Warning: " + worldName + " is not a valid World enum.");
            }
         }
      }
      
      return new Response(models);
   }
   
}
