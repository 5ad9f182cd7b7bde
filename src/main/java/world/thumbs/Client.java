package world.thumbs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One kind of request to the thumbs server: apply sends the request and parses the reply.
 * Requests go as form data and replies are plain text.
 */
abstract class Client<Request, Response>
{
   
   abstract Response apply(Request request) throws IOException, MalformedResponseException, InvalidRequestException;
   
   /**
    * For the constant addresses of the subclasses, where a bad address is a programming error.
    */
   static URL urlFromString(String url)
   {
      try
      {
         return new URL(url);
      }
      catch (MalformedURLException e)
      {
         // Unchecked, so callers need no try block; a bad constant fails where it is built.
         throw new IllegalArgumentException(e);
      }
   }
   
   /**
    * Alternating names and values, for example encode("a", 1, "b", "x y") gives "a=1&b=x+y".
    */
   static String encode(Object... namesAndValues) throws UnsupportedEncodingException
   {
      StringBuilder sb = new StringBuilder();
      // The count must be even; an odd one throws ArrayIndexOutOfBoundsException when it reaches
      // the last name.
      for (int i = 0; i < namesAndValues.length; i += 2)
      {
         if (i > 0) sb.append('&');
         // String.valueOf turns null into "null", and URLEncoder turns spaces into '+'.
         sb.append(URLEncoder.encode(String.valueOf(namesAndValues[i]), "UTF-8"));
         sb.append('=');
         sb.append(URLEncoder.encode(String.valueOf(namesAndValues[i + 1]), "UTF-8"));
      }
      return sb.toString();
   }
   
   /**
    * Posts the data as a form, or sends a plain GET when data is null, and returns the reply with
    * its lines joined and no line breaks. An answer other than 200 OK throws IOException.
    */
   static String connectAndGetResponse(URL url, String data) throws IOException
   {
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      try
      {
         // 15 s to connect and 10 s for each blocking read, so a stalled server ends in
         // SocketTimeoutException rather than a hang.
         connection.setConnectTimeout(15000);
         connection.setReadTimeout(10000);
         connection.setUseCaches(false);
         // A redirect is not followed; its 3xx code reaches the status check and throws.
         connection.setInstanceFollowRedirects(false);
         if (data != null)
         {
            // The length is counted in encoded bytes, not chars, because a non-ASCII char takes
            // several bytes.
            byte[] body = data.getBytes("UTF-8");
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            // Content-Length is sent up front, so the body must be exactly body.length bytes.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream os = connection.getOutputStream())
            {
               os.write(body);
            }
         }
         else
         {
            connection.setRequestMethod("GET");
         }
         
         int code = connection.getResponseCode();
         if (code != HttpURLConnection.HTTP_OK) throw new IOException("Server answered " + code + " " + connection.getResponseMessage() + " for " + url);
         
         StringBuilder sb = new StringBuilder();
         try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8")))
         {
            String line;
            while ((line = reader.readLine()) != null)
            {
               // readLine strips the line ends, so a reply of "a", newline, "b" comes back as
               // "ab".
               sb.append(line);
            }
         }
         return sb.toString();
      }
      finally
      {
         // Runs on every path, the non-200 throw included.
         connection.disconnect();
      }
   }
   
   public static class InvalidRequestException extends Exception
   {
      
      private static final long serialVersionUID = 1L;
      
   }
   
   public static class MalformedResponseException extends Exception
   {
      
      private static final long serialVersionUID = 1L;
      
   }
   
}
