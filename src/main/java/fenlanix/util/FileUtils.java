/*
 * File helpers that read a whole file as text, with or without a fallback value, and delete a
 * directory tree.
 */
package fenlanix.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Objects;

public class FileUtils {

    public static String readAllTextOrDefault(File file, String defaultValue) {
        try {
            return readAllText(file);
        } catch (Exception e) {
            System.err.println("An error occurred while reading " + file.getAbsolutePath() + ": ");
            e.printStackTrace();
            System.err.println("...Using default value: " + defaultValue);
            return defaultValue;
        }
    }

    public static String readAllText(File file) throws IOException {
        // Decodes the bytes with the platform default charset.
        return new String(Files.readAllBytes(file.toPath()));
    }

    public static void deleteRecursive(File directory) {
        // listFiles returns null when the path is not a directory or cannot be listed, and
        // requireNonNull turns that into a NullPointerException.
        for (File file : Objects.requireNonNull(directory.listFiles())) {
            // Contents are removed first because a directory can only be deleted once it is empty;
            // the first failure throws and leaves the remaining files in place.
            if (file.isDirectory())
                deleteRecursive(file);
            else if (!file.delete())
                throw new RuntimeException("The file " + file + " could not be deleted!");
        }

        if (!directory.delete())
            throw new RuntimeException("The directory " + directory + " could not be deleted!");
    }


    private FileUtils() {}

}
