/*
 * Reads a text label track made of start time, end time and label text entries, and hands each
 * complete triple to a LabelConsumer in file order.
 */
package fenlanix.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.StringTokenizer;

public class AudacityLabelProcessor {

    public static void process(File labelTrack, LabelConsumer l) {
        try {
            // Tabs and both line-break characters act as delimiters, so a label that contains a
            // tab splits into extra tokens; an IOException is printed and ends processing, while a
            // malformed number throws NumberFormatException to the caller.
            final StringTokenizer t = new StringTokenizer(new String(Files.readAllBytes(Paths.get(labelTrack.toURI()))).trim(), "\t\n\r");
            while (t.hasMoreTokens()) {
                final float f1 = Float.parseFloat(t.nextToken());
                // A trailing incomplete entry is dropped rather than passed on.
                if (!t.hasMoreTokens())
                    break;
                final float f2 = Float.parseFloat(t.nextToken());
                if (!t.hasMoreTokens())
                    break;
                l.accept(f1, f2, t.nextToken());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface LabelConsumer {
        void accept(float start, float end, String label);
    }

}
