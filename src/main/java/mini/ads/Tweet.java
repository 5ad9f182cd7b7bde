/*
 * Uploads a text message and an image file to a web endpoint as one multipart form POST.
 * computePostData builds the whole body in memory: a tweet field holds the text and a data field
 * holds the file's bytes. tweet sends the body, reads the reply and logs it to standard output.
 * Any network or file failure is thrown to the caller as an IOException.
 */
package mini.ads;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Tweet {
   private static final String BOUNDARY = "Fdy89gafh-AD+SFIVS45b9+viofsVBHfdy---bufiBfbsfb+SFBV7IO257B+IiAI";

   public static void tweet( final String tweet, final File image ) throws IOException {
      final byte[ ] postData = computePostData( tweet, image );
      final URL uploadURL = new URL( "http://www.upload-host.example/BorgusCom/borgusCom.php" );
      final HttpURLConnection uploadCon = ( HttpURLConnection ) uploadURL.openConnection( );
      uploadCon.setConnectTimeout( 15000 );
      uploadCon.setReadTimeout( 10000 );
      uploadCon.setDoOutput( true );
      uploadCon.setInstanceFollowRedirects( false );
      uploadCon.setRequestMethod( "POST" );
      // This boundary must match the one written between the parts in computePostData.
      uploadCon.setRequestProperty( "Content-Type", "multipart/form-data, boundary=" + BOUNDARY );
      uploadCon.setRequestProperty( "charset", "utf-8" );
      // The body is fully built first, so its exact length is known before connecting.
      uploadCon.setRequestProperty( "Content-Length", Integer.toString( postData.length ) );
      uploadCon.setUseCaches( false );
      uploadCon.connect( );
      try ( OutputStream os = uploadCon.getOutputStream( ) ) {
         os.write( postData );
      }
      System.out.println( "Reading response for " + image.getName( ) );
      // HttpURLConnection throws an IOException here for an error status, so the success message
      // prints only after a reply has been read.
      final BufferedReader rd = new BufferedReader( new InputStreamReader( uploadCon.getInputStream( ) ) );
      String line, output = "";
      // readLine strips line breaks, so the feedback is joined into a single line.
      while ( ( line = rd.readLine( ) ) != null ) {
         output += line;
      }
      rd.close( );
      System.out.println( "Successfully uploaded " + image.getName( ) );
      System.out.println( "Feedback: " + output );
   }

   private static byte[ ] computePostData( final String tweet, final File image ) throws FileNotFoundException, IOException {
      System.out.println( "Submission: " + image.getName( ) );
      final ByteArrayOutputStream bos = new ByteArrayOutputStream( );
      final PrintStream ps = new PrintStream( bos, false, "UTF-8" );
      ps.print( "--" + BOUNDARY );
      ps.print( "\r\n" );
      ps.print( "Content-Disposition: form-data; name=\"tweet\"" );
      ps.print( "\r\n" );
      ps.print( "\r\n" );
      ps.print( tweet );
      ps.print( "\r\n" );
      ps.print( "--" + BOUNDARY );
      ps.print( "\r\n" );
      ps.print( "Content-Disposition: form-data; name=\"data\"" );
      ps.print( "\r\n" );
      ps.print( "Content-Type: image" );
      ps.print( "\r\n" );
      ps.print( "\r\n" );
      final byte[ ] buf = new byte[ 1024 ];
      // The file bytes go straight to bos between the prints. PrintStream hands each print on to
      // bos as it is made, so the parts stay in order.
      try ( FileInputStream is = new FileInputStream( image ) ) {
         for ( int read = 0; ( read = is.read( buf, 0, buf.length ) ) >= 0; )
            bos.write( buf, 0, read );
      }
      ps.print( "\r\n" );
      // The closing boundary with trailing dashes ends the form.
      ps.print( "--" + BOUNDARY + "--" );
      ps.flush( );
      bos.close( );
      return bos.toByteArray( );
   }
}
