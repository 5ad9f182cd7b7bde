package mini.textbogus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;

/**
 * Where the game reads the player's lines from; null means no more input.
 */
public interface LineReader
{
   public String readLine();

   /** Reads lines from a character stream, such as standard input. */
   public static class BufferedReaderWrapper implements LineReader
   {
      private final BufferedReader reader;

      public BufferedReaderWrapper(Reader reader)
      {
         this.reader = new BufferedReader(reader);
      }

      @Override
      public String readLine()
      {
         try
         {
            // Null at the end of the stream, which the game takes as no more input.
            return reader.readLine();
         }
         catch(IOException e)
         {
            // Wrapped because LineReader.readLine declares no checked exceptions.
            throw new UncheckedIOException(e);
         }
      }
   }
}
