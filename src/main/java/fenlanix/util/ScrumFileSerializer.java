/*
 * Packs files into one byte array in which each file's contents are preceded by a four-byte
 * big-endian length, the layout ScrumInputStream reads back. main packs every entry of a
 * directory, in sorted path order, into an output file.
 */
package fenlanix.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Objects;

public final class ScrumFileSerializer{

    /**
     * Creates a byte array containing
     * [integer byte length header][binary file data]   [integer byte length header]...
     *
     * These scrum files can be converted back into original data via a {@link ScrumInputStream}
     */
    public static byte[] createScrumFileBytes(File[] fileDatas) throws IOException {
        try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
            for (File fileData : fileDatas) {
                final byte[] fileDataBytes = Files.readAllBytes(fileData.toPath());
                os.write(toBytes(fileDataBytes.length));
                os.write(fileDataBytes);
            }

            return os.toByteArray();
        }
    }

    private static byte[] toBytes(final int i) {
        byte[] result = new byte[4];

        // The most significant byte comes first, so a length of 300 is written as 0, 0, 1, 44.
        result[0] = (byte) (i >> 24);
        result[1] = (byte) (i >> 16);
        result[2] = (byte) (i >> 8);
        result[3] = (byte) (i);

        return result;
    }

    public static void main(String[] args) throws IOException
    {
        final File sourceDirectory = new File(args[0]);
        final File outputFile = new File(args[1]);

        // requireNonNull fails fast when listFiles returns null, as it does when args[0] is not a
        // directory; sorting fixes the segment order regardless of listing order.
        final File[] files = Arrays.stream(Objects.requireNonNull(sourceDirectory.listFiles()))
                .sorted(File::compareTo)
                .toArray(File[]::new);
        final byte[] bytes = createScrumFileBytes(files);

        Files.write(outputFile.toPath(), bytes);
    }

    private ScrumFileSerializer() {

    }
}
