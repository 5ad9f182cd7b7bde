/*
 * Writes and reads a line-based text format in which each value takes one or more lines, and an
 * optional value is preceded by a marker line saying whether it is present. Implementers supply
 * write, and every default helper builds on writeLine. The read helpers mirror the write helpers:
 * readNullable consumes the marker line, then returns null or reads the value, and objects are
 * rebuilt through a constructor that takes the reader. Values must be read back in the same order
 * and with the matching helper they were written with.
 */
package fenlanix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public interface Writable {

    public void write(BufferedWriter writer) throws IOException;

    public default void writeLine(BufferedWriter writer, String line) throws IOException {
        writer.write(line);
        writer.newLine();
    }

    static final String NULL = "IS_NULL";
    static final String NON_NULL = "NON_NULL";

    public default void writeNullable(BufferedWriter writer, String string) throws IOException {
        if (string == null)
            writeLine(writer, NULL);

        else {
            writeLine(writer, NON_NULL);
            writeLine(writer, string);
        }
    }

    public default void writeNullable(BufferedWriter writer, Writable writable) throws IOException {
        if (writable == null)
            writeLine(writer, NULL);

        else {
            writeLine(writer, NON_NULL);
            writable.write(writer);
        }
    }

    public default String readNullable(BufferedReader reader) throws IOException {
        String line = reader.readLine();
        // Only the exact null marker means absent; any other line is taken to mean that a value
        // follows.
        if (line.equals(NULL))
            return null;

        return reader.readLine();
    }

    public default <T> T readNullable(BufferedReader reader, Class<T> expectedClass) throws IOException, NoSuchMethodException, SecurityException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        String line = reader.readLine();
        if (line.equals(NULL))
            return null;

        // The class needs a public constructor taking a BufferedReader, since getConstructor finds
        // only public ones. An exception thrown by that constructor arrives wrapped in
        // InvocationTargetException.
        return expectedClass.getConstructor(BufferedReader.class).newInstance(reader);
    }

    /**
     * No marker line is read here, so this pairs with a plain write and not with writeNullable.
     */
    public default <T> T read(BufferedReader reader, Class<T> expectedClass) throws IOException, NoSuchMethodException, SecurityException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        return expectedClass.getConstructor(BufferedReader.class).newInstance(reader);
    }
}
