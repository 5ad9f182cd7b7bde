package fenlanix.util;

import java.lang.reflect.Field;

/**
 * Reads fields that their classes do not expose, for developer tools.
 */
public final class LetsReflect {

    /**
     * Finds the named field on the object's class or its superclasses, private ones included, and
     * returns its value.
     */
    public static Object fieldValue(Object object, String fieldName) {
        // Walks from the runtime class up, so a field in a subclass wins over a same-named field
        // in a superclass. A null object throws NullPointerException here.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            final Field field;
            try {
                field = c.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                continue;
            }

            try {
                // Only IllegalAccessException is wrapped; unchecked exceptions from setAccessible
                // pass through.
                field.setAccessible(true);
                // For a static field the object only picks the class.
                return field.get(object);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Cannot read " + fieldName + " of " + c.getName(), e);
            }
        }

        throw new RuntimeException("No field " + fieldName + " in " + object.getClass().getName() + " or its superclasses");
    }

    private LetsReflect() {
    }
}
