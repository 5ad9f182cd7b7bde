/*
 * Static helpers that turn JSON text or files into objects or object arrays, and objects back into
 * JSON strings, through jackson-jr. Every call gets its reader or writer from json(), so all
 * methods share the same field-based binding rules. The plain variants pass parsing and I/O
 * failures to the caller. The OrDefault variants catch every exception, print it to standard error
 * and return the caller's fallback instead.
 */
package fenlanix.util;

import com.fasterxml.jackson.jr.ob.JSON;
import com.fasterxml.jackson.jr.ob.JSONObjectException;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;

public class JsonUtils {

    public static <T> T deserialize(Class<T> type, String jsonText) throws JSONObjectException, IOException {
        return JsonUtils.json().beanFrom(type, jsonText);
    }

    public static <T> T[] deserializeArray(Class<T> type, String jsonText) throws JSONObjectException, IOException {
        return JsonUtils.json().arrayOfFrom(type, jsonText);
    }

    public static <T> T deserialize(Class<T> type, File jsonFile) throws JSONObjectException, IOException {
        return JsonUtils.json().beanFrom(type, jsonFile);
    }

    public static <T> T[] deserializeArray(Class<T> type, File jsonFile) throws JSONObjectException, IOException {
        return JsonUtils.json().arrayOfFrom(type, jsonFile);
    }

    /**
     * Any exception from parsing or binding is printed together with the input text and the
     * fallback, and the fallback is then returned unchanged, so a null default yields null.
     */
    public static <T> T deserializeOrDefault(Class<T> type, String jsonText, T defaultValue) {
        try {
            return json().beanFrom(type, jsonText);
        }
        catch (Exception e) {
            System.err.println("An error occurred while deserializing the json text " + jsonText + " as a " + type
                    .getName() + ", using " + defaultValue);
            e.printStackTrace();
        }

        return defaultValue;
    }

    public static <T> T[] deserializeArrayOrDefault(Class<T> type, String jsonText, T[] defaultValue) {
        try {
            return json().arrayOfFrom(type, jsonText);
        }
        catch (Exception e) {
            System.err.println("An error occurred while deserializing the json text " + jsonText +
                    " as an array of " + type.getName() + ", using " + Arrays.toString(defaultValue));
            e.printStackTrace();
        }

        return defaultValue;
    }

    public static <T> T deserializeOrDefault(Class<T> type, File jsonFile, T defaultValue) {
        try {
            return json().beanFrom(type, jsonFile);
        }
        catch (Exception e) {
            System.err.println("An error occurred while deserializing the json file " + jsonFile.getAbsolutePath() +
                    " as a " + type.getName() + ", using " + defaultValue);
            e.printStackTrace();
        }

        return defaultValue;
    }

    public static <T> T[] deserializeArrayOrDefault(Class<T> type, File jsonFile, T[] defaultValue) {
        try {
            return json().arrayOfFrom(type, jsonFile);
        }
        catch (Exception e) {
            System.err.println("An error occurred while deserializing the json file " + jsonFile +
                    " as an array of " + type.getName() + ", using " + Arrays.toString(defaultValue));
            e.printStackTrace();
        }

        return defaultValue;
    }

    /**
     * The writer is read back inside the try block, and the only checked exception, IOException,
     * is rethrown unchecked so callers need no throws clause.
     */
    public static String serialize(Object object) {
        try (StringWriter stringWriter = new StringWriter()) {
            json().write(object, stringWriter);
            return stringWriter.toString();
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * with(USE_FIELDS) returns a configured copy of the shared JSON.std instance, so that fields
     * are bound as properties as well as accessors; it is rebuilt on every call rather than
     * cached.
     */
    private static JSON json()
    {
        return JSON.std.with( JSON.Feature.USE_FIELDS);
    }

    private JsonUtils() {

    }
}
